/*
 * Switches the network with Robolectric's ConnectivityManager shadow and forces request failures
 * to drive the APM reporting path through its online, offline and catch-up steps in order. The
 * StandIn rule records every upload, and apmReports keeps only the APM ones. Background work is
 * awaited by bounded polling of either the uploads or the events table.
 */
package com.dalneno.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalneno.apm.db.EventDatabase;
import com.dalneno.net.request.HttpSender;
import com.dalneno.util.SdkConfig;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import server.StandIn;

/** Network timing reports (APM): a failed request is reported to the stand-in, or kept while offline and sent later. */
@RunWith(RobolectricTestRunner.class)
public class ApmTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Keeps the bodies of recorded uploads whose host starts with apmweb., in the order StandIn
     * returns them. Index 1 later in the test is therefore the second APM upload.
     */
    private List<JSONObject> apmReports() throws Exception {
        JSONArray all = standIn.reports();
        List<JSONObject> apm = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("host").startsWith("apmweb.")) apm.add(all.getJSONObject(i).getJSONObject("body"));
        }
        return apm;
    }

    /**
     * Asserts the request fails. The path under files.example must not exist, which gives the 404
     * checked later.
     */
    private static void failedRequest(String path) {
        assertTrue(!HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl("http://files.example/files/" + path)
                .setBody("{}").build()).isSuccess());
    }

    /**
     * Counts the rows in the events table. Try-with-resources closes the cursor on every call,
     * which matters because the test polls this many times.
     */
    private static int storedEvents(Context context) {
        try (Cursor c = EventDatabase.getInstance(context).query("select _id from events")) {
            return c.getCount();
        }
    }

    @Test
    public void failedRequestIsReportedAndOneWhileOfflineIsKeptUntilThePendingUpload() throws Exception {
        // Starting the application sets up the SdkConfig context that the next line reads.
        BasePluginVideoPaperApplication.init(RuntimeEnvironment.getApplication());
        Context context = SdkConfig.getAppContext();
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        network.setActiveNetworkInfo(wifi);
        // This is a baseline, since start-up may already have left rows; the offline step expects
        // exactly one more.
        int stored = storedEvents(context);

        failedRequest("missing-a");
        // Reporting is asynchronous, so the loop polls up to 300 times at 20 ms each, about 6
        // seconds, before asserting.
        for (int i = 0; i < 300 && apmReports().isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, apmReports().size());
        JSONObject record = apmReports().get(0).getJSONArray("items").getJSONObject(0);
        assertEquals(404, record.getInt("ErrorCode"));
        assertTrue(record.getString("Path"), record.getString("Path").contains("/files/missing-a"));

        // A null active network reads as offline, so the next failure is stored rather than sent.
        network.setActiveNetworkInfo(null);
        failedRequest("missing-b");
        for (int i = 0; i < 300 && storedEvents(context) == stored; i++) Thread.sleep(20);
        assertEquals(stored + 1, storedEvents(context));
        // There is still only one APM report, so the offline failure produced no upload.
        assertEquals(1, apmReports().size());

        network.setActiveNetworkInfo(wifi);
        // This is called directly rather than awaited. It must send the stored row and leave the
        // table empty.
        assertTrue(EventReporter.postPendingEvents(context));
        assertEquals(0, storedEvents(context));
        String sent = apmReports().get(1).getJSONArray("items").getJSONObject(0).getString("Path");
        assertTrue(sent, sent.contains("/files/missing-b"));

        // uploadEvents must return true for a list holding only a 302 record, and the table must
        // stay empty afterwards.
        ApmMonitor.EventRecord redirect = new ApmMonitor.EventRecord();
        redirect.errCode = 302;
        ArrayList<ApmMonitor.EventRecord> skipped = new ArrayList<>();
        skipped.add(redirect);
        assertTrue(EventReporter.uploadEvents(context, skipped));
        assertEquals(0, storedEvents(context));
    }
}
