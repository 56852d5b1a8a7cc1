/*
 * Checks the two upload paths for stored analytics against the server run by the StandIn rule. An
 * app-distribution event submitted while offline is stored in its table and removed by the
 * start-up upload. A request event row survives a failed postData and is removed by a later
 * successful one. Each check counts rows with a raw query and reads what the server recorded.
 */
package com.vellano.tm.analytics.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalneno.net.http.HttpClientHelper;
import com.vellano.tm.analytics.data.DataBase;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;


import server.StandIn;

/** The app-distribution stats: an event that could not be sent is stored, and the start-up upload sends and removes it. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendAnalyticsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static int stored(Context context) {
        // Counts the rows of the app-recommend events table.
        return stored(context, DBUtil.Events_APP_RECOMMEND_Table);
    }

    private static int stored(Context context, String table) {
        // Only the row count is used, not the _id values; try-with-resources closes the cursor.
        try (Cursor c = DataBase.getInstance(context).query("select _id from " + table)) {
            return c.getCount();
        }
    }

    @Test
    public void eventStoredWhileOfflineIsUploadedAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network the submit cannot send, so it returns false and stores the event.
        network.setActiveNetworkInfo(null);
        assertFalse(AppRecommendAnalytics.submitAppDistributionEvent(context, 3, "com.example.recommended"));
        assertEquals(1, stored(context));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // With wifi back, the start-up upload sends the stored event and deletes its row.
        DBUtil.postRecommendAppOnStart(context);
        assertEquals(0, stored(context));
        // The recorded request body carries the package and stat type given to the submit call.
        JSONObject sent = standIn.lastReport("/action.ashx/distributeaction/5002");
        assertEquals("com.example.recommended", sent.getJSONObject("body").getString("Indentifier"));
        assertEquals(3, sent.getJSONObject("body").getInt("StatType"));
    }

    @Test
    public void statsStayStoredWhenTheUploadFailsAndGoOnceSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        DBUtil.postData(context, false, 0); // fetches the terminal id
        // Inserts one request event row directly, without any send.
        DataBase.getInstance(context).execSQL(DBUtil.getInsertRequestEventSql(1, 2, 3, 4, 77, 5));
        // Nothing is expected to accept connections on port 1, so this upload fails and the row
        // must stay.
        HttpClientHelper.setServerAddress("127.0.0.1:1");
        DBUtil.postData(context, false, 0);
        assertEquals(1, stored(context, DBUtil.Events_Table));

        // Against the real server the same upload succeeds, deletes the row and leaves a report.
        HttpClientHelper.setServerAddress(standIn.server.getAddress());
        DBUtil.postData(context, false, 0);
        assertEquals(0, stored(context, DBUtil.Events_Table));
        assertNotNull(standIn.lastReport("/action/commonaction/5"));
    }
}
