/*
 * Answers questions about the device from Android's Build values, the package manager,
 * connectivity and storage state, mostly as static one-liners that keep no state of their own. The
 * network checks all go through one lookup of the active network, which yields null when the
 * connectivity service is missing or reading it is denied, so each check then reports false.
 * Package lookups likewise turn any failure into an empty name or a zero code. Several methods are
 * plain aliases of others and give the same result.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.dalneno.corelib.app.AppConfig;

import java.io.File;

/** The device, its system and its network, as the Android APIs report them. */
public class AndroidVersion {

    /**
     * A SecurityException, thrown when the app may not read network state, is treated the same as
     * having no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires a connected network, not one that is merely present or still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiNetwork(Context context) {
        return isWifi(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        // Wi-Fi is tested first; a connected network of any other type, such as Ethernet, gives
        // "none".
        return isWifi(context) ? "wifi" : isMobileNetwork(context) ? "mobile" : "none";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getImei(Context context) {
        return DeviceUtils.getImei(context);
    }

    public static String getImsi(Context context) {
        return DeviceUtils.getImsi(context);
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        // Flags 0 ask for the basic package info only; NameNotFoundException for an absent
        // package, like any other failure, becomes null.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        // Empty string when the package is absent or declares no versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // 0 when the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtils.isInstalled(context, packageName);
    }

    /**
     * A name matches if it equals either the manufacturer or the brand, ignoring case, so a phone
     * with manufacturer "HUAWEI" and brand "HONOR" passes isHuawei either way.
     */
    private static boolean brand(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    public static boolean isFlyme() {
        // && binds tighter than ||, so this is true if the display build string mentions flyme in
        // any case, or if the maker or brand is meizu.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme") || brand("meizu");
    }

    public static boolean isFlymeRom() {
        return isFlyme();
    }

    public static boolean isMiuiRom() {
        return brand("xiaomi", "redmi");
    }

    public static boolean isEmuiRom() {
        return isHuawei();
    }

    public static boolean isHuawei() {
        return brand("huawei", "honor");
    }

    public static boolean isOppo() {
        return brand("oppo");
    }

    public static boolean isVivo() {
        return brand("vivo");
    }

    public static boolean isRooted() {
        // Looks only for an su binary at these three fixed paths; it runs nothing.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits; large and xlarge screens pass, while small, normal and
        // undefined sizes do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** From Android 8 on, background services are limited, so downloads go through broadcasts. */
    public static boolean isHighVersion(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Saving needs external storage. */
    public static boolean isSupported(Context context) {
        // Only a read-write mount passes; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Some app takes shared text. */
    public static boolean isShareSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // True when at least one activity resolves a plain-text send intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isBatchDownloadSupported(Context context) {
        return AppIdentity.isMainApp(context);
    }

    /** The host app serves downloads through its forward service. */
    public static boolean supportsDownloadService(Context context) {
        // The action is the host package plus ".FORWARD_SERVICE", and setPackage limits resolution
        // to the host, so this is false when the host is absent or exports no such service.
        Intent intent = new Intent(AppConfig.HOST_PACKAGE_NAME + ".FORWARD_SERVICE").setPackage(AppConfig.HOST_PACKAGE_NAME);
        return context.getPackageManager().resolveService(intent, 0) != null;
    }
}
