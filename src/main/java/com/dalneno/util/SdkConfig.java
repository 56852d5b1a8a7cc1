/*
 * Holds SDK settings as static fields mirrored in the "adsdk" shared preferences. Each getter
 * returns the in-memory value when it is non-empty (non-zero for pid) and otherwise loads the
 * preference. Each setter commits the preference before updating the field. init is the entry
 * point. It stores the application context and fills pid and channel only when none is stored. It
 * fetches a WebView user agent once on the main thread, then calls ApmMonitor.start.
 */
package com.dalneno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.dalneno.apm.ApmMonitor;

public class SdkConfig {

    public static String terminalId = "";
    private static String channelId = "";
    private static String presetValue = "AMdMu8yuQx:Tjzx\\wSHTI8bl";
    private static String sharedSecret;
    public static String deviceVersion;
    private static String userAgent = "";
    private static Context appContext;
    private static byte[] keyBytes;
    private static byte[] ivBytes;
    public static int pid;
    public static int bufferSize = 2048;
    public static boolean webViewUaRequested;


    /**
     * An empty value is not treated as cached, so while nothing is stored every call rereads the
     * preferences.
     */
    public static String getTerminalId(Context context) {
        if (!TextUtils.isEmpty(terminalId)) {
            return terminalId;
        }

        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        terminalId = sp.getString("pref_terminal_id", "");
        return terminalId;
    }

    public static void setTerminalId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        sp.edit().putString("pref_terminal_id", id).commit();
        terminalId = id;
    }

    public static String getChannelId(Context context) {
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }

        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        channelId = sp.getString("pref_channel_id", "");
        return channelId;
    }

    public static void setChannelId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString("pref_channel_id", id).commit();
        channelId = id;
    }


    public static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        userAgent = sp.getString("pref_user_agent", "");
        return userAgent;
    }

    public static void setUserAgent(Context context, String ua) {
        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString("pref_user_agent", ua).commit();
        userAgent = ua;
    }


    /**
     * 0 means unset, so a pid of 0 is reread from preferences on every call.
     */
    public static int getPid(Context context) {
        if (pid != 0) {
            return pid;
        }

        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        pid = sp.getInt("pref_pid", 0);
        return pid;
    }

    public static void setPid(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        sp.edit().putInt("pref_pid", id).commit();
        pid = id;
    }

    public static String getDeviceVersion(Context context) {
        if (!TextUtils.isEmpty(deviceVersion)) {
            return deviceVersion;
        }

        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        // The key must stay spelled exactly as written, or previously stored versions will not be
        // found.
        deviceVersion = sp.getString("pref_devide_version", "");
        return deviceVersion;
    }

    public static void setDeviceVersion(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences("adsdk",
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString("pref_devide_version", id).commit();
        deviceVersion = id;
    }

    /**
     * Falls back to the package's versionName when no version is stored.
     */
    public static String getDeviceVersionOrDefault(Context context) {
        String version = getDeviceVersion(context);
        if (TextUtils.isEmpty(version)) {
            version = DeviceInfo.getVersionName(context);
        }
        return version;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(final Context context, int pid, String channelId) {

        // Only the first non-null context is kept, and it is converted to the application context.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        // Stored values win: a later init cannot overwrite an existing pid or channel, and only a
        // pid above 0 is stored.
        if (getPid(context) == 0 && pid > 0) {
            setPid(context, pid);
        }
        if (TextUtils.isEmpty(getChannelId(context)) && !TextUtils.isEmpty(channelId)) {
            setChannelId(context, channelId);
        }
        if (TextUtils.isEmpty(getUserAgent(context)) && !webViewUaRequested) {
            // The flag is set before posting, so another init before the post runs does not post
            // again. If WebView creation fails, the flag stays true and no retry happens in this
            // process.
            webViewUaRequested = true;
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A WebView must be created on the main thread, hence the post to the main
                        // looper.
                        WebView webview = new WebView(context);
                        String UA = webview.getSettings().getUserAgentString();
                        setUserAgent(context, UA);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Passes the arguments as given, not the stored pid and channel.
        ApmMonitor.start(context, pid, channelId);
    }

    public static void resetDeviceVersionIfChanged(Context context) {
        String version = DeviceInfo.getVersionName(context);
        // On a version change it stores the new version and blanks the terminal id. The next
        // getTerminalId then rereads preferences and gets "".
        if (!version.equals(SdkConfig.getDeviceVersion(context))) {
            Log.e("resetDevideVersion", "Version:" + version);
            SdkConfig.setDeviceVersion(context, version);
            SdkConfig.setTerminalId(context, "");
        }
    }

    /**
     * Chars 0 to 255 are copied unchanged. Any other char is replaced by its UTF-8 bytes as %XX,
     * e.g. '中' becomes "%E4%B8%AD". Every such byte is at least 0x80, so each hex pair has two
     * digits. Null input gives "".
     */
    public static String urlEncode(String s) {
        StringBuffer sb = new StringBuffer();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= 0 && c <= 255) {
                    sb.append(c);
                } else {
                    byte[] bytes = new byte[0];
                    try {
                        bytes = Character.toString(c).getBytes("UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    for (int j = 0; j < bytes.length; j++) {
                        int k = bytes[j];
                        // Java bytes are signed, so adding 256 turns a negative byte such as -28
                        // into 228 (E4).
                        if (k < 0) {
                            k += 256;
                        }
                        sb.append("%" + Integer.toHexString(k).toUpperCase());
                    }
                }
            }
        }
        return sb.toString();
    }

}
