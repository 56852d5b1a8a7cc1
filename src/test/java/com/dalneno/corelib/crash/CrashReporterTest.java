package com.dalneno.corelib.crash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalneno.net.http.HttpClientHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private static JSONObject sent() throws Exception {
        JSONArray reports = new JSONArray(HttpClientHelper.sendGet(null, "http://report.example/standin/reports"));
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString("path").equals("/action.ashx/commonaction/4")) return reports.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void exceptionIsReportedWithItsStackAndTheDevice() throws Exception {
        StandInServer server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        try {
            CrashReporter.reportException(RuntimeEnvironment.getApplication(), 1, new IllegalStateException("boom"));
            for (int i = 0; i < 300 && sent() == null; i++) Thread.sleep(20);
            assertNotNull(sent());
            String info = sent().getJSONObject("body").getString("errorinfo");
            assertTrue(info, info.contains("IllegalStateException: boom") && info.contains("android: "));
        } finally {
            HttpClientHelper.setServerAddress(null);
            server.stop();
        }
    }
}
