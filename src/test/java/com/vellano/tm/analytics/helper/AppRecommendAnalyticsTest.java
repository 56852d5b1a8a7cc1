package com.vellano.tm.analytics.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalneno.net.http.HttpClientHelper;
import com.vellano.tm.analytics.data.DataBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import server.StandInServer;

/** The app-distribution stats: an event that could not be sent is stored, and the start-up upload sends and removes it. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendAnalyticsTest {

    private static int stored(Context context) {
        try (Cursor c = DataBase.getInstance(context).query("select _id from " + DBUtil.Events_APP_RECOMMEND_Table)) {
            return c.getCount();
        }
    }

    @Test
    public void eventStoredWhileOfflineIsUploadedAndRemoved() throws Exception {
        StandInServer server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        try {
            Context context = RuntimeEnvironment.getApplication();
            ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            network.setActiveNetworkInfo(null);
            assertFalse(AppRecommendAnalytics.submitAppDistributionEvent(context, 3, "com.example.recommended"));
            assertEquals(1, stored(context));

            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                    true, NetworkInfo.State.CONNECTED));
            DBUtil.postRecommendAppOnStart(context);
            assertEquals(0, stored(context));
            JSONArray reports = new JSONArray(HttpClientHelper.sendGet(null, "http://stats.example/standin/reports"));
            JSONObject sent = reports.getJSONObject(reports.length() - 1);
            assertEquals("/action.ashx/distributeaction/5002", sent.getString("path"));
            assertEquals("com.example.recommended", sent.getJSONObject("body").getString("Indentifier"));
            assertEquals(3, sent.getJSONObject("body").getInt("StatType"));
        } finally {
            HttpClientHelper.setServerAddress(null);
            server.stop();
        }
    }
}
