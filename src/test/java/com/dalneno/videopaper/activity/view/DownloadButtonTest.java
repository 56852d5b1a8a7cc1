/*
 * Drives the download button of a page opened through the SDK through its states. Each tap queues
 * a service intent in Robolectric. The test then runs that intent by hand on a freshly built
 * PluginDownloadServerService, or on the host's forward service, and polls the button state until
 * it changes. The tests cover a full download followed by the app offer and applying the
 * wallpaper, pausing and resuming against a local HTTP server, the tablet path, an ad item and a
 * missing file. tearDown closes whichever page the test left in opened.
 */
package com.dalneno.videopaper.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.dalneno.corelib.advert.AdvertItem;
import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.webview.AdvertSDKBrowserActivity;
import com.dalneno.videopaper.sdk.R;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.PluginDownloadForwardService;
import com.solvelia.ad.AdvertHelper;
import com.solvelia.ad.AdvertSDKManager;
import com.video.dalneno.videopaper.plugin.dowload.PluginDownloadServerService;
import com.video.dalneno.videopaper.plugin.reflect.ReflectTool;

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

    /**
     * Taps the button, takes the service intent the tap started and delivers it to a new service
     * as start id 1. It then waits for endState and asserts it, because await returns silently on
     * timeout. The returned intent's savedDir and savedName extras name the written file.
     */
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
        // The saved file must be exactly as long as the file the server serves.
        assertEquals(new File("stubs/server/files/video1.mp4").length(),
                new File(started.getStringExtra("savedDir"), started.getStringExtra("savedName")).length());
        // A finished download also subscribes the video under its id.
        assertTrue(SqliteSubscribeStore.getInstance().isSubscribed("1"));
        opened.close();
        opened = new SdkPage(1, "/files/video1.mp4");
        assertEquals(-6, opened.page.btnDlState.getCurrentState()); // a reopened page finds the download
        page = opened.page;

        // With the video downloaded, this tap opens a dialog whose upgrade button starts a second
        // service command, run as start id 2, that fetches the app package.
        page.btnDlState.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
        final ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildService(PluginDownloadServerService.class, application.getNextStartedService()).create().startCommand(0, 2);
        final Intent[] install = {null};
        // Polls until the package installer activity is started; the one-element array lets the
        // lambda hand that intent out.
        SdkPage.await(() -> (install[0] = application.getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(new File("stubs/server/files/app.apk").length(), new File(install[0].getData().getPath()).length());

        // Once the wallpaper app counts as installed, a tap asks the system to change the live
        // wallpaper instead of offering the app.
        PackageInfo wallpaperApp = new PackageInfo();
        wallpaperApp.packageName = AppConfig.VIDEO_PAPER_PACKAGE;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallpaperApp);
        page.btnDlState.performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, application.getNextStartedActivity().getAction());
        java.lang.reflect.Field settings = PreferenceHelper.class.getDeclaredField("prefs"); // what the wallpaper engine reads
        settings.setAccessible(true);
        // The stored wallpaper path must be the file the download saved.
        assertEquals(new File(started.getStringExtra("savedDir"), started.getStringExtra("savedName")).getPath(),
                ((SharedPreferences) settings.get(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()))).getString("wallpaper_path", null));
    }

    @Test
    public void pausedDownloadContinuesFromWhereItStopped() throws Exception {
        // 16384 random bytes from a fixed seed, so the received file can be compared byte for
        // byte; half of it is 8192 bytes.
        final byte[] video = new byte[16384];
        new java.util.Random(3).nextBytes(video);
        final java.util.concurrent.CountDownLatch paused = new java.util.concurrent.CountDownLatch(1);
        final String[] range = {null};
        // Sends the first half, then holds the rest until the download is paused; a later request gets what its Range asks for.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            range[0] = exchange.getRequestHeaders().getFirst("Range");
            // A request without Range starts at 0; otherwise every non-digit is dropped, so
            // bytes=8192- gives 8192.
            int from = range[0] == null ? 0 : Integer.parseInt(range[0].replaceAll("\\D", ""));
            // The first request gets a full answer and a resumed one gets a partial answer, each
            // declaring exactly the bytes left from its offset.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, video.length - from);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(video, from, from == 0 ? video.length / 2 : video.length - from);
                out.flush();
                // The first response blocks after half until the test releases the latch or six
                // seconds pass, then writes the second half.
                if (from == 0) {
                    paused.await(6, java.util.concurrent.TimeUnit.SECONDS);
                    out.write(video, video.length / 2, video.length / 2);
                }
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        });
        slow.start();
        try {
            opened = new SdkPage(5, "/files/video1.mp4");
            // From here on HttpClientHelper targets this local server, whose recorded Range header
            // is checked at the end.
            com.dalneno.net.http.HttpClientHelper.setServerAddress("127.0.0.1:" + slow.getAddress().getPort());
            VideoDetailView page = opened.page;
            page.btnDlState.performClick();
            ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            Intent started = application.getNextStartedService();
            Robolectric.buildService(PluginDownloadServerService.class, started).create().startCommand(0, 1);
            // State 0 with 50% shown means the first half has arrived and the server is holding
            // back the rest.
            SdkPage.await(() -> page.btnDlState.getCurrentState() == 0 && page.btnDlState.getText().toString().equals("50%"));

            // The pause command runs as start id 2 before the latch is released, so the first
            // response cannot finish before the pause.
            page.btnDlState.performClick();
            Robolectric.buildService(PluginDownloadServerService.class, application.getNextStartedService()).create().startCommand(0, 2);
            paused.countDown();
            SdkPage.await(() -> page.btnDlState.getCurrentState() == 1);
            assertEquals(1, page.btnDlState.getCurrentState());

            // A third tap resumes, run as start id 3, and the new request must ask for the bytes
            // after the first 8192.
            page.btnDlState.performClick();
            Robolectric.buildService(PluginDownloadServerService.class, application.getNextStartedService()).create().startCommand(0, 3);
            SdkPage.await(() -> page.btnDlState.getCurrentState() == 3);
            assertEquals("bytes=8192-", range[0]);
            File saved = new File(started.getStringExtra("savedDir"), started.getStringExtra("savedName"));
            // The resumed file equals the whole random body, so no bytes were lost or written
            // twice where the two halves meet.
            assertTrue(java.util.Arrays.equals(video, java.nio.file.Files.readAllBytes(saved.toPath())));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            slow.stop(0);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xlarge")
    public void onATabletTheDownloadGoesThroughTheHostsForwardService() throws Exception {
        // Under the xlarge qualifier the download goes through the host package's forward service,
        // so a bind to its action is answered with the binder of a forward service built here.
        String host = com.dalneno.videopaper.sdk.BuildConfig.APP_PKG_NAME;
        ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        application.setComponentNameAndServiceForBindServiceForIntent(new Intent(host + ".FORWARD_SERVICE").setPackage(host),
                new android.content.ComponentName(host, "Forward"), Robolectric.buildService(PluginDownloadForwardService.class).create().get().onBind(null));
        opened = new SdkPage(6, "/files/video1.mp4");
        VideoDetailView page = opened.page;
        page.btnDlState.performClick();
        Intent started = application.getNextStartedService();
        if (started.getExtras() == null) started = application.getNextStartedService(); // the client's bind comes first
        assertEquals(host + ".FORWARD_SERVICE", started.getAction());
        // The forward service is built with the intent the tap started and run the way the
        // plug-in's own service is run.
        Robolectric.buildService(PluginDownloadForwardService.class, started).create().startCommand(0, 1);
        SdkPage.await(() -> page.btnDlState.getCurrentState() == 3);
        assertEquals(3, page.btnDlState.getCurrentState());
        assertEquals(new File("stubs/server/files/video1.mp4").length(),
                new File(started.getStringExtra("savedDir"), started.getStringExtra("savedName")).length());
    }

    @Test
    public void tappedWebLinkAdOpensItsPageInTheAdBrowser() throws Exception {
        opened = new SdkPage(1, "/files/video1.mp4");
        AppContextHolder.setContext(RuntimeEnvironment.getApplication()); // start-up set it once, in an earlier test's application
        // In the JSON text ShowId has an escaped backslash, so its value is C, colon, one
        // backslash, ads; the last assertion checks that this value survives serializing the item
        // into the browser intent.
        AdvertSDKManager.AdvertInfo ad = AdvertHelper.parseAdvertInfo("{\"EventId\": \"42\", \"ShowId\": \"C:\\\\ads\", \"Action\": \"http://ad.example/landing\"}");
        opened.page.initByVideoDetail(AdvertItem.fromAdvertInfo(ad), true); // as the list binds an ad item
        // For an ad item the tap opens the ad browser, with the ad's Action as url, instead of
        // downloading.
        opened.page.btnDlState.performClick();
        Intent browser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvertSDKBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://ad.example/landing", browser.getStringExtra("url"));
        assertEquals("C:\\ads", AdvertSDKManager.deserialize(browser.getStringExtra("advertitem")).showId);
    }

    @Test
    public void badAddressEndsInTheFailedState() throws Exception {
        // The local video count before the test; a failed download must not add to it.
        int counted = ReflectTool.getLocalVideoCounts();
        opened = new SdkPage(2, "/files/missing.mp4");
        // A path the server lacks must end the button in state 7, the failed state this test is
        // named for.
        downloadThroughTheService(opened.page, 7);
        opened.close();
        opened = new SdkPage(2, "/files/missing.mp4");
        assertTrue(opened.page.btnDlState.getCurrentState() != -6); // a reopened page offers the download again
        assertEquals(counted, ReflectTool.getLocalVideoCounts());
    }
}
