/*
 * Tests detail-page presenters against the server rule. Each test starts and ends signed out, so
 * one test's session cannot carry into the other. In the like test, the first upvoteVideo only
 * signs in, and the second reaches the server and answers on the main looper. The download test
 * checks that saveToLocal starts a download service, ignores state broadcasts for other downloads,
 * and starts a cancel for its own download when the mask-cancel event fires. Recorder collects the
 * callbacks as strings in answers.
 */
package com.dalneno.videopaper.activity.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.videopaper.activity.model.FollowState;
import com.dalneno.videopaper.model.Comment;
import com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.video.felink.videopaper.plugin.api.VideoActionApi;
import com.video.felink.videopaper.plugin.presenter.VideoDetailItemPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandIn;

/** A like asked for while signed out signs in through the host, then reaches the server and comes back. */
@RunWith(RobolectricTestRunner.class)
public class DetailActionHandlerTest {

    @Rule
    public StandIn standIn = new StandIn();
    /**
     * Written by Recorder's upvote callbacks and polled by the like test.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CommonKeepForReflect.logout();
    }

    @After
    public void tearDown() {
        CommonKeepForReflect.logout();
    }

    @Test
    public void likeSignsInFirstThenReachesTheServerAndAnswers() throws Exception {
        // The handler is created through an empty anonymous subclass, with a Recorder as its
        // callback.
        DetailActionHandler presenter = new DetailActionHandler(RuntimeEnvironment.getApplication(), new Recorder()) {
        };
        // While signed out, this call signs in with session id "session-1001" and gives no
        // callback, so answers stays empty.
        presenter.upvoteVideo("1", false);
        assertTrue(SessionHelper.isLoggedIn());
        assertEquals("session-1001", SessionHelper.getSessionId());
        assertTrue(answers.isEmpty());

        // Now signed in, the like goes to the server; the loop polls up to 100 times at 20 ms
        // intervals, running the main looper so the posted callback can run.
        presenter.upvoteVideo("1", false);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("upvoted"), answers);
        // Fetching resource 1's details afterwards shows the server now reports 4 likes.
        assertEquals(4, VideoActionApi.fetchResourceDetails(RuntimeEnvironment.getApplication(), Arrays.asList(1L))
                .dataList.get(0).likeCount);
    }

    @Test
    public void saveToLocalHearsOnlyItsOwnDownloadAndACancelStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTask task = new DownloadTask();
        task.resId = "7";
        task.title = "Sea";
        task.videoUrl = "http://files.example/files/video1.mp4";
        // saveToLocal starts a service whose downloadUrl extra is the task's URL.
        new VideoDetailItemPresenter(app, new Recorder()).saveToLocal(task);
        ShadowApplication shadow = Shadows.shadowOf(app);
        assertEquals(task.videoUrl, shadow.getNextStartedService().getStringExtra("downloadUrl"));

        // A state broadcast carrying another identification is sent and the looper is run; no
        // service may start in response.
        app.sendBroadcast(new Intent("com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE")
                .putExtra("identification", "another-download").putExtra("state", 3));
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getNextStartedService());

        // No looper idling is needed here: the cancel service has already been started by the time
        // sendEvent returns.
        EventBus.getInstance().sendEvent("event_cancel_mask", null);
        Intent cancel = shadow.getNextStartedService();
        assertEquals("cancel", cancel.getStringExtra("operation"));
        // The download's identification is built by ShareUtils.getShareImageName from the numeric
        // resId 7 and the title "Sea".
        assertEquals(ShareUtils.getShareImageName(7, "Sea"), cancel.getStringExtra("identification"));
    }

    /**
     * Records only the upvote and un-upvote ends as "upvoted" and "unupvoted"; every other
     * callback does nothing.
     */
    private class Recorder implements DetailViewCallback {
        @Override public void onUpvoteEnd(boolean hasUpvote) { answers.add("upvoted"); }
        @Override public void onUnUpvoteEnd() { answers.add("unupvoted"); }
        @Override public void onVideoInfoLoadedSuccess(ArrayList<DownloadTask> info) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void onObtainAssociatedInfoFinished(FollowState info) { }
        @Override public void onNotFollowThisUser() { }
        @Override public void onFollowThisUser(boolean isFriends) { }
        @Override public void onUpdateUserIdentifier(boolean isFollow, boolean isFriends) { }
        @Override public void onUpdateUpvoteStatus(boolean hasLike) { }
        @Override public void onUpvoteCommentEnd(Comment comment) { }
        @Override public void onUnUpvoteCommentEnd(Comment comment) { }
        @Override public void onThisVideoPublic(boolean isPublic) { }
        @Override public void onFinishSetVideoPublic(boolean success) { }
        @Override public void onFinishSetVideoPrivate(boolean success) { }
        @Override public void onFinishSetVideoDelete(boolean success) { }
        @Override public void isSoundOn(boolean isOn) { }
        @Override public void onUpdateCommentCompleted(int position) { }
        @Override public void onUpdateCommentError(int position, int errorCode, String message) { }
        @Override public void onSaveToLocal(DownloadTask info) { }
        @Override public void onSaveToLocalDLStateChanged(int state, int progress, String identification, String filePath) { }
        @Override public void onAddStarsEffectSuccess(String starsName, int starsTotalNum, int quantity, boolean refresh, int direction) { }
    }
}
