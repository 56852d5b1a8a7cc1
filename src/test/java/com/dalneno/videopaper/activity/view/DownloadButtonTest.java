package com.dalneno.videopaper.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.net.http.HttpClientHelper;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.uzmap.pkg.uzcore.uzmodule.ScriptHost;
import com.video.dalneno.videopaper.plugin.dowload.PluginDownloadServerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** The download button of a page opened through the SDK, through the download service, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    private StandInServer server;

    @After
    public void tearDown() {
        HttpClientHelper.setServerAddress(null);
        server.stop();
        VideoPaperSdkManager.getInstance().release();
    }

    private VideoDetailView openPage(int id, String videoUrl) throws Exception {
        server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScriptHost host = new ScriptHost(activity, new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, new PrintStream(new ByteArrayOutputStream(), true));
        host.run(Arrays.asList("VideoModule addEventListener {}", "VideoModule open {\"data\": \"[{\\\"id\\\":" + id + ","
                + "\\\"videoUrl\\\":\\\"http://" + server.getAddress() + videoUrl + "\\\",\\\"user\\\":{},\\\"course\\\":{}}]\"}", "wait 1000"));
        ViewGroup window = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (VideoDetailView) window.findViewById(R.id.item_video_detail);
    }

    private Intent downloadThroughTheService(VideoDetailView page, int endState) throws Exception {
        page.btnDlState.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PluginDownloadServerService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 300 && page.btnDlState.getCurrentState() != endState; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(endState, page.btnDlState.getCurrentState());
        return started;
    }

    @Test
    public void tappedDownloadIsFetchedThroughTheServiceThenTheWallpaperAppOfferedAndTheVideoApplied() throws Exception {
        VideoDetailView page = openPage(1, "/files/video1.mp4");
        Intent started = downloadThroughTheService(page, 3);
        assertEquals(new File("stubs/server/files/video1.mp4").length(),
                new File(started.getStringExtra("savedDir"), started.getStringExtra("savedName")).length());
        assertTrue(SqliteSubscribeStore.getInstance().isSubscribed("1"));

        page.btnDlState.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
        Robolectric.buildService(PluginDownloadServerService.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 2);
        Intent install = null;
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("stubs/server/files/app.apk").length(), new File(install.getData().getPath()).length());

        PackageInfo wallpaperApp = new PackageInfo();
        wallpaperApp.packageName = AppConfig.VIDEO_PAPER_PACKAGE;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallpaperApp);
        page.btnDlState.performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void badAddressEndsInTheFailedState() throws Exception {
        downloadThroughTheService(openPage(2, "/files/missing.mp4"), 7);
    }
}
