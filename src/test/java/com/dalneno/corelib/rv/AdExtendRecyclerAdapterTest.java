package com.dalneno.corelib.rv;

import static org.junit.Assert.assertEquals;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.response.ServerResponse;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdExtendRecyclerAdapterTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static DownloadTask task(String id, boolean ad) {
        DownloadTask task = new DownloadTask();
        task.resId = id;
        task.isAd = ad;
        return task;
    }

    @Test
    public void entryMarkedAsAdIsDroppedWhenTheAdServiceHasNone() throws Exception {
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
        JSONArray reports = standIn.reports();
        assertEquals(7, reports.getJSONObject(reports.length() - 1).getJSONObject("body").getInt("Position"));
    }
}
