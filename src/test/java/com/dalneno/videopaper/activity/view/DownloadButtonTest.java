package com.dalneno.videopaper.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.videopaper.sdk.R;
import com.video.dalneno.videopaper.plugin.dowload.PluginDownloadServerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The download button of a page opened through the SDK, through the download service, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    private SdkPage opened;

    @After
    public void tearDown() {
        opened.close();
    }

    private Intent downloadThroughTheService(final VideoDetailView page, final int endState) throws Exception {
        page.btnDlState.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PluginDownloadServerService.class, started).create().startCommand(0, 1);
        SdkPage.await(() -> page.btnDlState.getCurrentState() == endState);
        assertEquals(endState, page.btnDlState.getCurrentState());
        return started;
    }

    @Test
    public void tappedDownloadIsFetchedThroughTheServiceThenTheWallpaperAppOfferedAndTheVideoApplied() throws Exception {
        opened = new SdkPage(1, "/files/video1.mp4");
        VideoDetailView page = opened.page;
        Intent started = downloadThroughTheService(page, 3);
        assertEquals(new File("stubs/server/files/video1.mp4").length(),
                new File(started.getStringExtra("savedDir"), started.getStringExtra("savedName")).length());
        assertTrue(SqliteSubscribeStore.getInstance().isSubscribed("1"));

        page.btnDlState.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
        final ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildService(PluginDownloadServerService.class, application.getNextStartedService()).create().startCommand(0, 2);
        final Intent[] install = {null};
        SdkPage.await(() -> (install[0] = application.getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(new File("stubs/server/files/app.apk").length(), new File(install[0].getData().getPath()).length());

        PackageInfo wallpaperApp = new PackageInfo();
        wallpaperApp.packageName = AppConfig.VIDEO_PAPER_PACKAGE;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallpaperApp);
        page.btnDlState.performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, application.getNextStartedActivity().getAction());
    }

    @Test
    public void badAddressEndsInTheFailedState() throws Exception {
        opened = new SdkPage(2, "/files/missing.mp4");
        downloadThroughTheService(opened.page, 7);
    }
}
