/*
 * Compares this process's own package name with the package constants from AppConfig to tell which
 * of several apps the code is running in. isPandaHomeInstalled instead asks the package manager
 * whether the host package is installed at all.
 */
package com.dalneno.corelib.util;

import android.content.Context;

import com.dalneno.corelib.app.AppConfig;

/** Which app this plug-in runs in. */
public class AppIdentity {

    private static boolean is(Context context, String packageName) {
        // Calls equals on the constant, so the constant must not be null; the context's package
        // name may be anything.
        return packageName.equals(context.getPackageName());
    }

    public static boolean isHostApp(Context context) {
        return is(context, AppConfig.HOST_PACKAGE_NAME);
    }

    public static boolean isMainApp(Context context) {
        return is(context, AppConfig.MAIN_PACKAGE);
    }

    public static boolean isLiteApp(Context context) {
        return is(context, AppConfig.PACKAGE_NAME_LITE);
    }

    /** The launcher app, which has its own wallpaper service. */
    public static boolean isRegionalApp(Context context) {
        return is(context, AppConfig.SECOND_PACKAGE);
    }

    public static boolean isExtendedPartnerApp(Context context) {
        return is(context, AppConfig.THIRD_PACKAGE);
    }

    public static boolean isMainOrPartnerApp(Context context) {
        return isMainApp(context) || isRegionalApp(context) || isExtendedPartnerApp(context);
    }

    public static boolean isPandaHomeInstalled(Context context) {
        return PackageUtils.isInstalled(context, AppConfig.HOST_PACKAGE_NAME);
    }
}
