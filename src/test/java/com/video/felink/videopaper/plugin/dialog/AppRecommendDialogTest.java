/*
 * Makes an old copy of the target package look installed through Robolectric's package-manager
 * shadow, then shows the recommend dialog in a set-up activity. It then starts the dialog's
 * download and polls the download manager until that manager reports a task for the dialog's
 * package.
 */
package com.video.felink.videopaper.plugin.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.dalneno.corelib.app.AppConfig;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** The prompt to get the wallpaper app: an installed but old app is offered, and its upgrade downloaded. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendDialogTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void anOldInstalledAppIsOfferedAndItsUpgradeDownloaded() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = AppConfig.TARGET_PACKAGE_NAME;
        old.versionCode = 3000;
        // Registering this PackageInfo with the shadow package manager makes the package appear
        // installed to the code under test, with versionCode 3000 as its version.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        AppRecommendDialog dialog = new AppRecommendDialog(Robolectric.setupActivity(Activity.class), 0);
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        dialog.startDownload();
        // A one-element array lets the callback lambda below store its result, since a lambda
        // cannot assign a local variable.
        final Object[] task = new Object[1];
        // The lookup answers through a callback, and the task may exist only after startDownload's
        // work has run. So the loop asks again every 20 ms, up to 100 times, for the task keyed
        // "plugin_" plus the dialog's packageName, and stops once the callback has filled the
        // slot.
        for (int i = 0; i < 100 && task[0] == null; i++) {
            Thread.sleep(20);
            DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getNormalDownloadTask(
                    "plugin_" + AppRecommendDialog.packageName, result -> task[0] = result);
        }
        assertTrue(task[0] instanceof BaseDownloadInfo);
    }
}
