package com.dalneno.corelib.config;

import static org.junit.Assert.assertEquals;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.net.http.HttpClientHelper;
import com.dalneno.util.SdkConfig;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StandInServer;

/** User operations: recorded once the start-up has enabled them, and uploaded when flushed. */
@RunWith(RobolectricTestRunner.class)
public class UserOpManagerTest {

    private static JSONObject uploaded() throws Exception {
        JSONArray reports = new JSONArray(HttpClientHelper.sendGet(null, "http://stats.example/standin/reports"));
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString("path").equals("/action/commonaction/6")) return reports.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void recordedOperationIsUploadedOnFlush() throws Exception {
        StandInServer server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        try {
            BasePluginVideoPaperApplication.init(RuntimeEnvironment.getApplication());
            SdkConfig.setTerminalId(AppContextHolder.getApplicationContext(), "T1");
            UserOpManager.recordOperation("DP06");
            UserOpManager.flushOperations();
            for (int i = 0; i < 300 && uploaded() == null; i++) Thread.sleep(20);
            JSONObject item = uploaded().getJSONObject("body").getJSONArray("items").getJSONObject(0);
            assertEquals("DP06", item.getString("Functionlabel1"));
        } finally {
            HttpClientHelper.setServerAddress(null);
            server.stop();
        }
    }
}
