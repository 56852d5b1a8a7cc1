/*
 * Collects device identifiers and version strings, reading telephony and settings values through
 * the Android APIs, and URL-encodes text as UTF-8. The telephony getters catch any exception, such
 * as the SecurityException thrown when phone-state permission is missing, and return "" instead.
 * They also return "" when the service or the value is absent.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Device values sent with requests, from the Android APIs; what the system withholds is "". */
public class DeviceUtils {

    public static String urlEncode(String text) {
        try {
            // A null text is encoded as the empty string; spaces become "+".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return AndroidVersion.getVersionName(context);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** An id that needs no permission: the device's ANDROID_ID. */
    public static String getAltDeviceId(Context context) {
        // Settings.Secure.getString gives null when the setting is unset, which is turned here
        // into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
