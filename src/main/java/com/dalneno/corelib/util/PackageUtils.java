/*
 * Looks up installed packages through the package manager to answer presence and version-code
 * checks, and hands an apk file to the system installer. Every lookup goes through one helper that
 * returns null for a null context, a null or empty name, or any failure, so the checks then answer
 * false.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class PackageUtils {

    private static PackageInfo info(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) return null;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return info(context, packageName) != null;
    }

    /** Installed with at least the given version code. */
    public static boolean isInstalled(Context context, String packageName, int minVersionCode) {
        PackageInfo info = info(context, packageName);
        // Inclusive: installed version 120 with minimum 120 passes, while
        // isInstalledVersionNewerThan with 120 below does not.
        return info != null && info.versionCode >= minVersionCode;
    }

    public static boolean isInstalledVersionNewerThan(Context context, String packageName, int versionCode) {
        PackageInfo info = info(context, packageName);
        return info != null && info.versionCode > versionCode;
    }

    /** Hands the apk to the system installer. */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
