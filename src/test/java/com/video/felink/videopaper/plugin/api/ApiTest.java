/*
 * Runs two API helpers against the StandIn server that the rule starts for each test. One fetches
 * resource details and checks the parsed fields of the first item. The other posts a comment under
 * the user id set through the videopaper.user system property, then checks the failed status and
 * the toast that follows. tearDown logs out and clears that property, so neither the session nor
 * the user carries into the next test.
 */
package com.video.felink.videopaper.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.http.ApiValue;
import com.dalneno.corelib.net.response.ServerResponse;
import com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        CommonKeepForReflect.logout();
        System.clearProperty("videopaper.user");
    }

    @Test
    public void resourceDetailsFromTheServerParseIntoVideoItems() {
        // The ids are requested as 2 then 1, yet the first item must have resId "1". The checks
        // therefore follow the order of the server's reply, not the order of the request.
        ServerResponse<DownloadTask> result = VideoActionApi.fetchResourceDetails(RuntimeEnvironment.getApplication(), Arrays.asList(2L, 1L));

        assertEquals(2, result.dataList.size());
        DownloadTask first = result.dataList.get(0);
        assertEquals("1", first.resId);
        assertEquals("Sea at dawn", first.title);
        assertEquals("http://" + standIn.server.getAddress() + "/files/video1.mp4", first.videoUrl);
        assertEquals("ann", first.publisherName);
        assertEquals(1001, first.userId);
    }

    @Test
    public void sessionTheServerRefusesTakesTheRetryPath() throws Exception {
        System.setProperty("videopaper.user", "999");
        SessionHelper.startLogin(RuntimeEnvironment.getApplication());

        ApiValue<Long> result = CommentApi.addComment(RuntimeEnvironment.getApplication(), "1", "hello", null, 0, 0);

        assertFalse(result.getStatus().isSuccess());
        assertEquals(8, result.getStatus().getResultCode());
        // The toast shows up after addComment has already returned. This loop polls up to 100
        // times, 20 ms apart (about two seconds), and idles the main looper each round so posted
        // work runs. If no toast appears, the assertion below fails on null.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("please_retry", ShadowToast.getTextOfLatestToast());
    }
}
