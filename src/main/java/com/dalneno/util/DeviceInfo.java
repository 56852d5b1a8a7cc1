/*
 * Reads device identifiers, the app version and network state from Android system services.
 * Identifier getters return a value cached in a static field when set; otherwise they query the
 * system and store the result. They substitute a fixed placeholder or an empty value when the
 * query gives nothing or fails. The network checks are not cached, and ApmMonitor and
 * TimingInterceptor use them to decide when to flush and how to tag records.
 */
package com.dalneno.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

import lombok.SneakyThrows;

public class DeviceInfo {

    private static String imei;
    private static String imsi;
    private static String macAddress;
    private static String fallbackId;
    private static float scale;

    // IMEI号
    public static String getImei(Context context) {
        // The placeholder "91" is cached as well, so a permission granted later does not change
        // the result in this process. If getDeviceId throws, tempImei still holds "91".
        if (imei != null) {
            return imei;
        }

        String tempImei = "91";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tempImei = telephonyManager.getDeviceId();
            if (tempImei == null || "".equals(tempImei)) {
                tempImei = "91";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imei = tempImei;
        return imei;
    }


    /**
     * Same pattern as getImei, using the subscriber id and the same "91" placeholder.
     */
    public static String getImsi(Context context) {
        if (imsi != null) {
            return imsi;
        }

        String tempImsi = "91";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tempImsi = telephonyManager.getSubscriberId();
            if (tempImsi == null || "".equals(tempImsi)) {
                tempImsi = "91";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imsi = tempImsi;
        return imsi;
    }

    /**
     * An exception stores "", which is then cached and never retried. A null result is not cached,
     * so the next call queries again.
     */
    public static String getFallbackId(Context context) {
        if (fallbackId != null) {
            return fallbackId;
        }

        try {
            fallbackId = com.a.a.a.a.b.a.a(context);
        } catch (Exception e) {
            e.printStackTrace();
            fallbackId = "";
        }
        return fallbackId;
    }


    /**
     * On API 23 and above the address comes from readWlanMac, otherwise from WifiManager. Colons
     * are stripped and letters uppercased: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". The early
     * "" returns are not cached, and the method returns null when nothing was found.
     */
    public static String getMacAddress(Context context) {
        if (macAddress != null) {
            return macAddress;
        }

        try {
            String temp = null;
            if (Build.VERSION.SDK_INT >= 23) {
                temp = readWlanMac();
            } else {
                WifiManager manager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (manager == null) {
                    return "";
                }

                WifiInfo wifi = manager.getConnectionInfo();
                if (wifi == null) {
                    return "";
                }
                temp = wifi.getMacAddress();
            }
            if (temp != null) {
                macAddress = temp.replaceAll(":", "").toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 从/sys/class/net/wlan0/address文件中读取mac地址
     */
    public static String readWlanMac() {
        // Runs cat on the wlan0 address file and keeps only its first line, trimmed but not
        // uppercased. If that is empty it reads eth0 instead, uppercases it and keeps 17 chars,
        // the length of "AA:BB:CC:DD:EE:FF". A shorter or missing file ends in the catch and
        // returns "".
        String result = "";
        String Mac = "";
        Process pp = null;
        String address = null;
        try {
            address = "cat /sys/class/net/wlan0/address ";
            pp = Runtime.getRuntime().exec(address);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Ends after the first non-null line via break, or when readLine returns null at end
            // of stream.
            for (; null != Mac; ) {
                Mac = input.readLine();
                if (Mac != null) {
                    result += Mac.trim(); // remove line break
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null != result && !"".equals(result)) {
            return result;
        } else {
            String macAddrss = "";
            try {
                address = "/sys/class/net/eth0/address";
                macAddrss = readFile(address).toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return macAddrss;
        }
    }

    /**
     * 读取指定文件里的内容
     *
     * @param filePath 文件的路径
     * @return 文件中的内容
     */
    @SneakyThrows
    public static String readFile(String filePath) {
        Reader reader = new FileReader(filePath);
        String result = readAll(reader);
        reader.close();
        return result;
    }

    /**
     * 读取Reader中的所有内容
     *
     * @param in 输入流
     * @return 读取的内容
     */
    @SneakyThrows
    public static String readAll(Reader in) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024 * 4];
        int count = in.read(buffer);
        while (count >= 0) {
            sb.append(buffer, 0, count);
            count = in.read(buffer);
        }
        return sb.toString();
    }


    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /** The device in a few lines, for reports: model, Android release and API level, app version. */
    public static String getDeviceInfo(Context context) {
        return "\nmodel: " + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\nversion: "
                + getVersionName(context);
    }

    /**
     * False for a null context. If the active-network check throws, it falls back to whether the
     * Wi-Fi radio is on, which can be true with no Wi-Fi connection.
     */
    public static boolean isWifiActive(Context context) {
        if (null == context) {
            return false;
        }
        boolean isWifi = false;
        try {
            isWifi = isActiveNetworkWifi(context);
        } catch (Exception e) {
            e.printStackTrace();
            isWifi = isWifiEnabled(context);
        }
        return isWifi;
    }

    private static boolean isWifiEnabled(Context context) {
        try {
            Object object = context.getSystemService(Context.WIFI_SERVICE);
            if (object == null) {
                return false;
            }

            WifiManager manager = (WifiManager) object;
            return manager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A null ConnectivityManager throws here, which sends isWifiActive to its fallback.
     */
    private static boolean isActiveNetworkWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Needs an active network that is both available and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (null == context) {
            return false;
        }

        boolean hasNetwork = false;
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            hasNetwork = info != null && info.isAvailable()
                    && info.isConnected();
        }
        return hasNetwork;
    }

    private static int networkType = -1;
}
