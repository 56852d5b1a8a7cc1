/*
 * Drives the video module end to end under Robolectric. Some tests go through ScriptHost, which
 * runs text commands such as "VideoModule open {...}" against module.json and prints each result
 * to a stream. Others call VideoPaperSdkManager.open2 directly, which starts
 * VideoMainViewActivity. Each test sets permission and network state, and registers the video with
 * ShadowMediaPlayer where playback is involved. Several tests end with release() or close, because
 * VideoPaperSdkManager, VideoPlayerManager and EventBus are singletons.
 */
package com.dalneno.modulevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoMainViewActivity;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.uzmap.pkg.uzcore.uzmodule.ScriptHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** VideoModule through the example host: open, the page, its controls, paging and close. */
@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    /**
     * Every list entry uses this one URL, so a single ShadowMediaPlayer registration covers all of
     * them.
     */
    private static final String VIDEO = "http://files.example/files/video1.mp4";
    /**
     * Escaped so it can sit inside the JSON string of a host command; the open2 tests remove the
     * backslashes to get the plain JSON array. The second entry has no likes or comments fields
     * and empty user and course objects.
     */
    private static final String LIST = "[{\\\"id\\\":1,\\\"videoUrl\\\":\\\"" + VIDEO + "\\\",\\\"title\\\":\\\"Sea at dawn\\\","
            + "\\\"likesNumber\\\":\\\"5\\\",\\\"commentsNumber\\\":\\\"3\\\",\\\"user\\\":{\\\"nickname\\\":\\\"ann\\\"},\\\"course\\\":{}},"
            + "{\\\"id\\\":2,\\\"videoUrl\\\":\\\"" + VIDEO + "\\\",\\\"title\\\":\\\"City lights\\\",\\\"user\\\":{},\\\"course\\\":{}}]";

    /**
     * Makes the given ConnectivityManager type the active, connected network, so code that reads
     * the active network sees Wi-Fi or mobile data as the test chooses.
     */
    private static void onNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The example host on the activity's window, printing to out. */
    private static ScriptHost host(Activity activity, ByteArrayOutputStream out) throws Exception {
        // When the host idles through this clock, the main looper is run forward by ms instead of
        // the thread sleeping. The PrintStream autoflushes, so the printed results can be read
        // from out right away.
        return new ScriptHost(activity, new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, new PrintStream(out, true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensThePlayListAndAnswersItsControls() throws Exception {
        // Gives the video a duration of 5000 ms and no preparation delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ScriptHost host = host(activity, out);

        // The event listener is added before open so that the "change" event for the first video
        // is printed; "wait 1000" gives the page time to load.
        host.run(Arrays.asList("VideoModule addEventListener {}", "VideoModule open {\"data\": \"" + LIST + "\"}", "wait 1000"));
        String printed = out.toString();
        assertTrue(printed, printed.contains("VideoModule.open -> {\"Call open successfully\":1} true"));
        assertTrue(printed, printed.contains("{\"eventType\":\"change\",\"id\":1}"));
        // The module's view is the first child of the activity's content frame.
        ViewGroup window = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Sea at dawn", ((TextView) window.findViewById(R.id.view_video_title)).getText().toString());
        assertEquals("5", ((TextView) window.findViewById(R.id.tv_upvote_statistics)).getText().toString());
        assertNotNull(VideoPlayerManager.getInstance().getPlayer());

        host.run(Arrays.asList("VideoModule setlikeStatus {\"number\": \"9\", \"status\": true}",
                "VideoModule setCommentNumber {\"number\": \"8\"}"));
        assertEquals("9", ((TextView) window.findViewById(R.id.tv_upvote_statistics)).getText().toString());
        assertEquals("8", ((TextView) window.findViewById(R.id.tv_comment_statistics)).getText().toString());

        RecyclerView pages = (RecyclerView) window.findViewById(R.id.view_video_rv);
        host.run(Arrays.asList("VideoModule addVideoList {\"data\": \"[{\\\"id\\\":3,\\\"videoUrl\\\":\\\"" + VIDEO
                + "\\\",\\\"user\\\":{},\\\"course\\\":{}}]\"}"));
        // The two original entries plus the one appended make 3.
        assertEquals(3, pages.getAdapter().getItemCount());
        pages.smoothScrollToPosition(1);
        // Running the looper forward 3 s lets the smooth scroll settle on index 1, so the "change"
        // event for id 2 is printed.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(out.toString(), out.toString().contains("{\"eventType\":\"change\",\"id\":2}"));

        host.run(Arrays.asList("VideoModule close {}"));
        // close empties the window and clears both the list view and the player.
        assertEquals(0, window.getChildCount());
        assertNull(VideoPaperSdkManager.getInstance().getVideoPlayerListView());
        assertNull(VideoPlayerManager.getInstance().getPlayer());
        // Reads EventBus's private listeners map by reflection. Any View still registered for the
        // sound switch must still be attached, so views from the closed page must not remain
        // listening.
        Field bus = EventBus.class.getDeclaredField("listeners");
        bus.setAccessible(true);
        List<?> kept = ((Map<String, List<?>>) bus.get(EventBus.getInstance())).get("event_sound_switcher_changed");
        // A missing entry counts as having no listeners.
        for (Object listener : kept == null ? Collections.emptyList() : kept) {
            assertTrue("the sound switch keeps " + listener, !(listener instanceof View) || ((View) listener).isAttachedToWindow());
        }
    }

    @Test
    public void aPagePausedWithinHalfASecondOfOpeningStartsNoVideo() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // open2 takes the plain JSON and records an intent for VideoMainViewActivity; the test
        // builds that activity from the intent itself.
        assertTrue(VideoPaperSdkManager.getInstance().open2(activity, LIST.replace("\\", "")));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VideoMainViewActivity> page = Robolectric.buildActivity(VideoMainViewActivity.class, started).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Pausing 100 ms after setup, well inside half a second, and then running the looper
        // another second leaves no player created.
        page.pause();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(VideoPlayerManager.getInstance().getPlayer());
        // Ends the page's lifecycle so it does not stay active.
        page.stop().destroy();
    }

    @Test
    public void anEmptyPlayListKeepsShowingTheLoadError() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty array is opened like any list; 1500 ms of idling lets loading finish with the
        // error shown.
        host(activity, new ByteArrayOutputStream()).run(Arrays.asList("VideoModule open {\"data\": \"[]\"}", "wait 1500"));
        ViewGroup state = (ViewGroup) activity.findViewById(R.id.view_load_state);
        assertEquals(View.GONE, state.getChildAt(0).getVisibility()); // the spinner
        assertEquals(View.VISIBLE, state.getChildAt(2).getVisibility()); // the error's cause
        // Resets the singleton after a test that never closes the page through the host.
        VideoPaperSdkManager.getInstance().release();
    }

    @Test
    public void theOpen2PageAsksOnMobileDataAndEndsWithItsActivity() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(VideoPaperSdkManager.getInstance().open2(activity, LIST.replace("\\", "")));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoMainViewActivity.class.getName(), started.getComponent().getClassName());
        // open2 keeps the plain list, and getVideoPlayList returns it unchanged.
        assertEquals(LIST.replace("\\", ""), VideoPaperSdkManager.getInstance().getVideoPlayList());
        ActivityController<VideoMainViewActivity> page = Robolectric.buildActivity(VideoMainViewActivity.class, started).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Switched to mobile data only after the page has loaded, so only the tap sees a mobile
        // connection.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoPaperSdkManager.getInstance().getVideoPlayerListView().onSingleClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's base context is the page activity, not the host activity the test started
        // from.
        assertEquals(page.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        page.pause().stop().destroy();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Opening through the host after the page has been destroyed still succeeds, so the ended
        // page does not block a new open.
        host(activity, out).run(Arrays.asList("VideoModule open {\"data\": \"" + LIST + "\"}"));
        assertTrue(out.toString(), out.toString().contains("VideoModule.open -> {\"Call open successfully\":1} true"));
        VideoPaperSdkManager.getInstance().release();
    }
}
