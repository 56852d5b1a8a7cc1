package com.dalneno.corelib.rv;

import static org.junit.Assert.assertEquals;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.net.http.HttpClientHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdExtendRecyclerAdapterTest {

    private static DownloadTask task(String id, boolean ad) {
        DownloadTask task = new DownloadTask();
        task.resId = id;
        task.isAd = ad;
        return task;
    }

    @Test
    public void entryMarkedAsAdIsDroppedWhenTheAdServiceHasNone() throws Exception {
        StandInServer server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        try {
            AdExtendRecyclerAdapter<DownloadTask> adapter = new AdExtendRecyclerAdapter<DownloadTask>(RuntimeEnvironment.getApplication(), 0, false) {
                @Override
                public int getAdvertPosition() {
                    return 7;
                }
            };
            ServerResponse<DownloadTask> page = new ServerResponse<>();
            page.setResponse(new HttpResult(0, null, null));
            page.dataList = Arrays.asList(task("1", false), task("90", true), task("2", false));
            adapter.applyResult(page, false);

            assertEquals(2, adapter.getItems().size());
            assertEquals("2", adapter.getItems().get(1).resId);
            JSONArray reports = new JSONArray(HttpClientHelper.sendGet(null, "http://ad.example/standin/reports"));
            assertEquals(7, reports.getJSONObject(reports.length() - 1).getJSONObject("body").getInt("Position"));
        } finally {
            HttpClientHelper.setServerAddress(null);
            server.stop();
        }
    }
}
