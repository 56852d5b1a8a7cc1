/*
 * Forwards user, wallpaper, navigation, sharing and event operations to static methods on the
 * class named by APP_REFLECT_CLASS, looked up by name through Reflector so this library needs no
 * compile-time link to it. Each method loads that class, calls the method of the given name with
 * its arguments and unwraps any result. Nothing is cached between calls. Any Throwable is printed
 * and replaced by a default: an empty string, false, zero, or no effect.
 */
package com.dalneno.corelib.bridge;

import android.content.Context;
import android.os.Bundle;

public class AppBridge {
    /**
     * Loaded with Class.forName on every call. The Reflector wraps the Class itself, so a named
     * method runs with no instance; an instance method fails inside Method.invoke and ends in a
     * catch block.
     */
    private final static String APP_REFLECT_CLASS = "com.dalneno.videopaper.reflect.AppReflect";

    public static void doNothing(String msg) {
    }

    public static String getUserIds() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // get is an unchecked cast, so a result of another type fails here as a
            // ClassCastException and is caught below.
            return reflector.callNoArgs("getUserIds").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setUserIds(String userIds) {
        try {
            Reflector.fromClassName(APP_REFLECT_CLASS).call("setUserIds", userIds);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setSource(String source) {
        try {
            Reflector.fromClassName(APP_REFLECT_CLASS).call("setSource", source);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isApplyingLiveWallpaper() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // The Boolean result is unboxed on return, so a null result throws
            // NullPointerException here and the catch returns false.
            return reflector.callNoArgs("getisApplyingLiveWallpaper").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isLiveWallpaperRunning(Context context) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            return reflector.callNoArgs("getisLiveWallpaperRunning").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setApplyingLiveWallpaper(boolean b) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // b is boxed to Boolean, so the exact lookup misses a method declared with a boolean
            // parameter and Reflector falls back to its boxed-type search.
            reflector.call("setisApplyingLiveWallpaper", b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startMain(Context context) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            reflector.call("startMain", context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startUserDetailWithFlag(Context context, long userId, boolean loadUserInfo) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // Three arguments match only a three-parameter startUserDetail, because Reflector
            // compares argument counts. For example, (activity, 42L, true) gives types [the
            // activity's class, Long, Boolean], which fit (Context, long, boolean) after boxing.
            reflector.call("startUserDetail", context, userId, loadUserInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isUGC() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            return reflector.callNoArgs("isUGC").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startFollowerList(Context context) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            reflector.call("startFollowerList", context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startUserDetail(Context context, long userId) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // Two arguments reach a two-parameter startUserDetail, not the one used by
            // startUserDetailWithFlag.
            reflector.call("startUserDetail", context, userId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startTopic(String extraKey, String ugcKey) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // A null key becomes a NullMarker type, which matches any parameter type at that
            // position.
            reflector.call("startTopic", extraKey, ugcKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startReportActivity(Context context, long ugcId) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            reflector.call("startReportActivity", context, ugcId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static long getUserId(Context context) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // The long result is boxed by Method.invoke and unboxed here, so a null result also
            // falls back to 0.
            return reflector.call("getUserId", context).get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isAvailableLoginUser() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            return reflector.callNoArgs("isAvailableLoginUser").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String getLoginUserFaceIcon() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // A null string from the called method is passed through as null; only an exception
            // gives the empty string.
            return reflector.callNoArgs("getLoginUserFaceIcon").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLoginUserNickName() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            return reflector.callNoArgs("getLoginUserNickName").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getLoginUserSex() {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // A non-Integer result fails the cast when it is unboxed and returns 0.
            return reflector.callNoArgs("getLoginUserSex").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void startReportActivityWithType(Context context, long ugcId, int type) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // Same name as in startReportActivity, but the extra int means only a three-parameter
            // overload matches.
            reflector.call("startReportActivity", context, ugcId, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void publishEvent(String eventName, Bundle eventData, boolean register) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            reflector.call("publishEvent", eventName, eventData, register);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startShareActivity(
            Context context, int type, int vid, String pingbackName,
            String path, String shareTitle, String shareSummary) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            // The int arguments box to Integer, so a target declared with int parameters is found
            // only by the looser search.
            reflector.call("startShareActivity", context, type, vid, pingbackName, path, shareTitle, shareSummary);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void shareCopyAction(Context context, int vid, String relativePath) {
        try {
            Reflector reflector = Reflector.fromClassName(APP_REFLECT_CLASS);
            reflector.call("shareCopyAction", context, vid, relativePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
