/*
 * Calls the plug-in the way the launcher does, by running launcher lines through a ScriptHost
 * whose output is captured in printed. It then checks the views, players, stored videos, share
 * intents and server reports those calls produce. setUp runs before every test with wifi
 * connected, storage permission granted and a plain activity as the launcher's window, and a test
 * that needs another network replaces it. Background work is awaited by polling with short sleeps
 * and looper idles.
 */
package com.video.dalneno.videopaper.plugin.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.sdk.R;
import com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect;
import com.uzmap.pkg.uzcore.uzmodule.ScriptHost;
import com.video.dalneno.videopaper.plugin.activity.CommonShareActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.StandIn;

/** The launcher's calls into the plug-in, through the example host's launcher lines. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Collects every line the host prints, in the form name -> result, which the tests search or
     * parse.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ActivityController<Activity> window;
    private ScriptHost launcher;

    @Before
    public void setUp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept as a controller so tests can pause the activity later.
        window = Robolectric.buildActivity(Activity.class).setup();
        launcher = new ScriptHost(window.get(), new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, new PrintStream(printed, true));
    }

    @Test
    public void playerForTwoVideosAndAnAdWithoutAdIsBuiltLikedAndPausedWithTheLaunchersActivity() throws Exception {
        // Gives video1 a 5000 ms duration and no preparation delay so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + standIn.server.getAddress() + "/files/video1.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        launcher.run(Arrays.asList("launcher ViewReflectTool.getVideoPlayerListView [2, [1, 90, 2], 0, 0]"));
        // The full output is the failure message if the call did not report a MessageView.
        assertTrue(printed.toString(), printed.toString().contains("ViewReflectTool.getVideoPlayerListView -> MessageView"));
        ViewGroup shown = (ViewGroup) window.get().findViewById(android.R.id.content);
        // Polls until the title view appears, for up to 300 rounds of 20 ms.
        for (int i = 0; i < 300 && shown.findViewById(R.id.view_video_title) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Sea at dawn", ((TextView) shown.findViewById(R.id.view_video_title)).getText().toString());
        assertEquals(2, ((RecyclerView) shown.findViewById(R.id.view_video_rv)).getAdapter().getItemCount()); // 90, an ad, has none
        assertEquals(307, standIn.lastReport("/action.ashx/otheraction/9004").getJSONObject("body").getInt("Position"));
        // Two seconds of looper time let playback start, so a player exists.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNotNull(VideoPlayerManager.getInstance().getPlayer());
        TextView likes = (TextView) shown.findViewById(R.id.tv_upvote_statistics);
        // The like count before liking, taken from the server data.
        assertEquals("3", likes.getText().toString());
        // Signs in before liking, then polls the detail view until its info from the server has
        // loaded.
        CommonKeepForReflect.tryLoginFromOtherProcess();
        java.lang.reflect.Field loaded = VideoDetailView.class.getDeclaredField("hasLoadInfoFinished"); // the like state from the server
        loaded.setAccessible(true);
        for (int i = 0; i < 300 && !loaded.getBoolean(shown.findViewById(R.id.item_video_detail)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ((VideoPlayerListView) shown.findViewById(R.id.view_video_rv).getParent().getParent()).onDoubleClick();
        // Waits until the counter no longer shows 3.
        for (int i = 0; i < 300 && likes.getText().toString().equals("3"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Signing out before the assertion keeps the sign-in from reaching later tests even when
        // the assertion fails.
        CommonKeepForReflect.logout();
        assertEquals("4", likes.getText().toString());

        // Pausing the launcher's activity must release the player.
        window.pause();
        ShadowLooper.idleMainLooper();
        assertNull(VideoPlayerManager.getInstance().getPlayer());
    }

    @Test
    public void singleTapOnMobileDataAsksOnTheLaunchersActivity() throws Exception {
        // Mobile data replaces the wifi network setUp set.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        launcher.run(Arrays.asList("launcher ViewReflectTool.getVideoPlayerListView [2, [1], 0, 0]"));
        ViewGroup shown = (ViewGroup) window.get().findViewById(android.R.id.content);
        for (int i = 0; i < 300 && shown.findViewById(R.id.item_video_detail) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ((VideoPlayerListView) shown.findViewById(R.id.view_video_rv).getParent().getParent()).onSingleClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(window.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        window.pause();
    }

    @Test
    public void lockScreenVideoIsStoredCountedAndNamedByTheShareUrl() throws Exception {
        // Reads the count before storing, from the last word of the printed line.
        launcher.run(Arrays.asList("launcher ReflectTool.getLocalVideoCounts []"));
        String before = printed.toString().trim();
        // For output ending in -> 5, the text after the last space is 5.
        int count = Integer.parseInt(before.substring(before.lastIndexOf(' ') + 1));
        File video = File.createTempFile("lock", ".mp4");
        // Stores a temp file as lock-screen video 21, then asks for presence, count, current id
        // and share url in one run.
        launcher.run(Arrays.asList("launcher ReflectTool.setVideoWallpaperForLock [\"21\", \"" + video.getPath() + "\"]",
                "launcher ReflectTool.hasLocalVideos []", "launcher ReflectTool.getLocalVideoCounts []",
                "launcher ReflectTool.getCurrentId []", "launcher ReflectTool.getCurrentShareUrl []"));
        String after = printed.toString();
        assertTrue(after, after.contains("ReflectTool.hasLocalVideos -> true"));
        // Storing adds exactly one local video.
        assertTrue(after, after.contains("ReflectTool.getLocalVideoCounts -> " + (count + 1)));
        assertTrue(after, after.contains("ReflectTool.getCurrentId -> 21"));
        assertTrue(after, after.contains("ReflectTool.getCurrentShareUrl -> http://videoshare.example/android/sharevideores.aspx?resid=21"));
    }

    @Test
    public void sharingSendsTheTextToAnInstalledAppAndToastsForAMissingOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        // Only this app is installed; the second label clicked belongs to an app that is not.
        wechat.packageName = app.getString(R.string.package_wechat);
        Shadows.shadowOf(app.getPackageManager()).installPackage(wechat);
        // The last argument is the resource id that the shared text and the copied link end with.
        launcher.run(Arrays.asList("launcher ReflectTool.starShareDialog [0, \"Sea at dawn\", \"\", \"bob\", \"1\"]"));
        ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent share = shadow.getNextStartedActivity();
        assertEquals(CommonShareActivity.class.getName(), share.getComponent().getClassName());

        Robolectric.buildActivity(CommonShareActivity.class, share).setup();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Clicking the installed app's label must lead to a SEND intent addressed to that package.
        clickItem(app.getString(R.string.share_label_wechat_friends));
        Intent sent = null;
        // Polls for up to six seconds for the send intent, which is started after background work.
        for (int i = 0; i < 300 && (sent = shadow.getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(wechat.packageName, sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("resid=1"));

        // Each item is clicked on a fresh share activity built from the same intent.
        Robolectric.buildActivity(CommonShareActivity.class, share).setup();
        clickItem(app.getString(R.string.share_label_qq));
        ShadowLooper.idleMainLooper();
        // The toast names the missing app in the not-installed message.
        assertEquals(app.getString(R.string.not_installed_tips, ShareUtils.getAppName(app.getString(R.string.package_qq))),
                ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(CommonShareActivity.class, share).setup();
        clickItem(app.getString(R.string.share_label_copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the share url, ending in the resource id, on the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("resid=1"));
    }

    /**
     * Clicks the share item whose text equals label among the children of the dialog content's
     * first child. Every child there must be a TextView, and a label with no match fails the test.
     */
    private static void clickItem(String label) {
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        items = (ViewGroup) items.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no share item " + label);
    }
}
