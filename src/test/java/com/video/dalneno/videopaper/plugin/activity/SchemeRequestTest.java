/*
 * Sends VIEW intents whose URI is the plug-in's scheme followed by a JSON request. It checks that
 * the manifest routes them to PluginUriDispatchActivity, runs that activity and inspects what it
 * started or stored. The cases are a video list, an applied wallpaper video, a lock-screen video,
 * and the refusal codes of filter. The StandIn rule provides the server the list loads from.
 */
package com.video.dalneno.videopaper.plugin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.activity.VideoListActivity;
import com.video.felink.videopaper.plugin.dialog.AppRecommendDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import server.StandIn;

/** Scheme requests, from a VIEW intent through PluginUriDispatchActivity and WallpaperSetter. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRequestTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static Intent view(String json) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.action_scheme) + "://" + json));
    }

    /** Dispatches the intent as the system does: to the activity the manifest names for it. */
    private static Intent dispatch(Intent request) {
        // Fails if the manifest routes the intent anywhere else. Otherwise it runs the activity
        // with the intent and returns the activity that started next, or null if none did.
        assertEquals(PluginUriDispatchActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0).activityInfo.name);
        Robolectric.buildActivity(PluginUriDispatchActivity.class, request).setup();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void videoListRequestOpensTheListShowingTheGivenVideos() throws Exception {
        Intent list = dispatch(view("{'act':'intent.video.list','videoIds':'1,2'}"));
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        // The comma list 1,2 becomes the long array under VIDEO_IDS.
        assertArrayEquals(new long[]{1, 2}, list.getLongArrayExtra("VIDEO_IDS"));

        Activity screen = Robolectric.buildActivity(VideoListActivity.class, list).setup().get();
        // The title appears only after the list data loads in the background, so the looper is run
        // for up to 300 rounds of 20 ms.
        for (int i = 0; i < 300 && screen.findViewById(R.id.view_video_title) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The title and the count of 2 come from the server's data for the two ids.
        assertEquals("Sea at dawn", ((TextView) screen.findViewById(R.id.view_video_title)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.view_video_rv)).getAdapter().getItemCount());
    }

    @Test
    public void applyRequestForADownloadedVideoStoresItAndSendsTheApplyIntent() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        // The temp copy gives the request a real local path.
        Files.copy(new File("stubs/server/files/video1.mp4").toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The path is URL-encoded so its characters survive inside the URI.
        Intent apply = dispatch(view("{'act':'action.apply','resId':'7','uri':'" + URLEncoder.encode(video.getPath(), "utf-8") + "'}"));

        // Applying stores the path and id as the current video and records the path for that id in
        // the subscription store.
        assertEquals(video.getPath(), PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getVideoPath());
        assertEquals("7", PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getCurrentVideoId());
        assertEquals(video.getPath(), SqliteSubscribeStore.getInstance().findByVideoId("7").videoUrl);
        // The forwarded intent goes to the package AppRecommendDialog names, with the request JSON
        // as its URI authority.
        assertEquals(AppRecommendDialog.packageName, apply.getPackage());
        assertEquals("action.apply", new org.json.JSONObject(apply.getData().getEncodedAuthority()).getString("act"));
    }

    @Test
    public void lockScreenRequestGivesTheLockScreenTheVideo() throws Exception {
        File video = File.createTempFile("lock", ".mp4");
        // The lock-screen scheme is a separate string resource, so this URI is built here instead
        // of through view.
        String uri = RuntimeEnvironment.getApplication().getString(R.string.action_scheme_lock)
                + "://{'act':'action.apply.lock','resId':'8','uri':'" + URLEncoder.encode(video.getPath(), "utf-8") + "'}";
        dispatch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        assertEquals(video.getPath(), PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getLockVideoPath());
        // The lock-screen request also subscribes the video.
        assertTrue(SqliteSubscribeStore.getInstance().isSubscribed("8"));
    }

    @Test
    public void otherSchemesAndBrokenRequestsAreRefused() {
        // filter returns -2 for a URI of another scheme and -1 when the JSON after the scheme is
        // cut off.
        assertEquals(-2, PluginUriDispatchActivity.filter(RuntimeEnvironment.getApplication(), "http://{'act':'action.apply'}"));
        assertEquals(-1, PluginUriDispatchActivity.filter(RuntimeEnvironment.getApplication(), view("{'act':").getDataString()));
    }
}
