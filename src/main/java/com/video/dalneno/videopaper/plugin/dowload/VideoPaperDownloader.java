/*
 * Starts, at most once per process, a silent download of a recommended app's APK by sending a
 * startService intent to the host's forward service. Conditions are checked in order: network
 * connected and on Wi-Fi, target app not installed, APK not yet at its saved path, no earlier
 * start in this process. The extras match the names that
 * PluginDownloadServerService.generateDownloadInfoFromIntent reads.
 */
package com.video.dalneno.videopaper.plugin.dowload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.dialog.AppRecommendDialog;

import java.io.File;

public class VideoPaperDownloader {

    private static VideoPaperDownloader instance;

    private static final String apkFileName = AppRecommendDialog.apkFileName;
    /**
     * The same directory and file name are sent as savedDir and savedName, so a completed download
     * is found by the file.exists() check below.
     */
    private static final String apkFilePath = AppConfig.DOWNLOAD_DIR + apkFileName;

    /**
     * Kept in memory only and cleared only when sending fails. After a restart, only the existing
     * file stops a repeat download.
     */
    private boolean downloadStarted = false;

    public static VideoPaperDownloader getInstance() {
        if (instance == null) {
            synchronized (VideoPaperDownloader.class) {
                if (instance == null) {
                    instance = new VideoPaperDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 满足网络条件时，通过转发服务静默下载apk
     */
    public void downloadOnWifi(Context context) {
        // Both conditions must hold: a connected network, and that network being Wi-Fi.
        if (!AndroidVersion.isNetworkAvailable(context) || !AndroidVersion.isWifiNetwork(context)) {
            return;
        }
        //本地已安装该app,不需要下载
        if (PackageUtils.isInstalled(context, AppConfig.TARGET_PACKAGE_NAME)) {
            return;
        }
        //apk已经存在
        File file = new File(apkFilePath);
        if (file.exists()) {
            return;
        }
        //already started
        if (downloadStarted) {
            return;
        }

        try {
            // The flag is set before sending and cleared in the catch, so a failed attempt can be
            // retried on the next call.
            downloadStarted = true;
            Intent intent = new Intent(AppConfig.HOST_PACKAGE_NAME + ".FORWARD_SERVICE");
            intent.setPackage(AppConfig.HOST_PACKAGE_NAME);

            // isSilent23G routes the request to the silent 2G/3G branch. With no "operation"
            // extra, the service treats it as a new task added with isAddTask true.
            intent.putExtra("isSilent23G", true);
            intent.putExtra("identification", "plugin_" + AppRecommendDialog.packageName);
            intent.putExtra("fileType", 0);
            // The same value 51 is passed to buildDownloadUrl and as the "sp" extra.
            intent.putExtra("downloadUrl",
                    AppRecommendDialog.buildDownloadUrl(context, AppRecommendDialog.packageName, 51));
            intent.putExtra("title", context.getString(R.string.app_name));
            intent.putExtra("savedDir", AppConfig.DOWNLOAD_DIR);

            intent.putExtra("sp", 51);
            intent.putExtra("disId", AppRecommendDialog.packageName);

            intent.putExtra("savedName", apkFileName);
            context.getApplicationContext().startService(intent);

            Log.e("xxxx", "wifiDownloadVideoPaperApp 4");
        } catch (Exception e) {
            e.printStackTrace();
            downloadStarted = false;
            Log.e("xxxxx", "download err");
        }

    }
}
