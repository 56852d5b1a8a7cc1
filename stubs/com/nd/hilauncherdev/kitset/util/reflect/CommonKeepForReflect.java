package com.nd.hilauncherdev.kitset.util.reflect;

import android.content.Context;

/**
 * Stand-in for the launcher's sign-in service (a host service that can't be had here), which the
 * plug-in reaches by this class's name. Signed out until tryLoginFromOtherProcess is called; then
 * signed in as the user the system property "videopaper.user" names (1001 when unset), with the
 * session "session-" + that id, which the stand-in server knows.
 */
public class CommonKeepForReflect {

    private static volatile long userId;

    public static void bindServiceFromOtherProcess(Context context, Object extra) {
    }

    /** Both sides of this stand-in live in one process, so there is nothing to copy over. */
    public static void loginFromOtherProcess(Context context, Object extra) {
    }

    public static Long getUserIdFromOtherProcess() {
        return userId;
    }

    public static String getSessionIdFromOtherProcess() {
        return userId == 0 ? null : "session-" + userId;
    }

    public static Boolean hasLoginedFromOtherProcess() {
        return userId != 0;
    }

    public static Boolean tryLoginFromOtherProcess() {
        userId = Long.parseLong(System.getProperty("videopaper.user", "1001"));
        return true;
    }

    /** Signs out, as the user does in the launcher. */
    public static void logout() {
        userId = 0;
    }
}
