/*
 * Tests two recycler adapters that are fed ServerResponse pages. AdExtendRecyclerAdapter drops an
 * applied entry flagged isAd and sends a report carrying its advert position.
 * EnhanceRecyclerAdapter loads pages off the main thread, ignores loadFirstPage while another load
 * is running, and keeps its page number and items when a load returns null. The test controls load
 * timing with a semaphore and polls while running the main looper.
 */
package com.dalneno.corelib.rv;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.response.ServerResponse;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdExtendRecyclerAdapterTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds a minimal task that has only an id and the ad flag set.
     */
    private static DownloadTask task(String id, boolean ad) {
        DownloadTask task = new DownloadTask();
        task.resId = id;
        task.isAd = ad;
        return task;
    }

    @Test
    public void entryMarkedAsAdIsDroppedWhenTheAdServiceHasNone() throws Exception {
        // getAdvertPosition is overridden to return 7 so that the report sent to the server can be
        // recognised by its Position value.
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

        // Of "1", "90" (the ad) and "2", two entries remain, and "2" shifts to index 1.
        assertEquals(2, adapter.getItems().size());
        assertEquals("2", adapter.getItems().get(1).resId);
        JSONArray reports = standIn.reports();
        // Reads the newest report, whose body carries the Position value 7 from getAdvertPosition.
        assertEquals(7, reports.getJSONObject(reports.length() - 1).getJSONObject("body").getInt("Position"));
    }

    /**
     * Polls up to 200 times at 10 ms intervals, running the main looper each time so that results
     * posted to it are applied and isLoading can become false. It returns after about two seconds
     * even if a load is still running.
     */
    private static void waitFor(EnhanceRecyclerAdapter<?> adapter) throws InterruptedException {
        for (int i = 0; i < 200 && adapter.isLoading(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void refreshDuringALoadAndAFailedRefreshKeepThePage() throws Exception {
        // Starts with zero permits, so every loadData call blocks until the test releases one;
        // each release lets exactly one load through.
        final Semaphore gate = new Semaphore(0);
        // A one-element array lets the anonymous adapter read a flag that the test flips later.
        final boolean[] fail = {false};
        EnhanceRecyclerAdapter<String> adapter = new EnhanceRecyclerAdapter<String>(RuntimeEnvironment.getApplication(), 0, false) {
            @Override
            protected ServerResponse<String> loadData(Bundle params) {
                gate.acquireUninterruptibly();
                if (fail[0]) return null;
                ServerResponse<String> response = new ServerResponse<>();
                response.setResponse(new HttpResult(0, null, null));
                // page is read from the adapter at load time, so each item is named after the page
                // being loaded, for example "page 1" and then "page 2".
                response.dataList = new ArrayList<>(Arrays.asList("page " + page));
                return response;
            }
        };
        // Released before the first load, so page 1 completes without waiting on the gate.
        gate.release();
        adapter.loadFirstPage(null);
        waitFor(adapter);
        adapter.loadNextPage(null); // page 2, held at the gate
        adapter.loadFirstPage(null); // dropped while page 2 loads
        // The ignored loadFirstPage leaves the page at 2, the load that is still held.
        assertEquals(2, adapter.getPage());
        gate.release();
        waitFor(adapter);

        fail[0] = true;
        gate.release();
        adapter.loadPage(null, 0); // the current page again, and it fails
        waitFor(adapter);
        // The failed load returned null, and the adapter still shows page 2 with both earlier
        // items, in order.
        assertEquals(2, adapter.getPage());
        assertEquals(Arrays.asList("page 1", "page 2"), adapter.getItems());
    }
}
