package com.video.felink.videopaper.plugin.account;

import android.content.Context;

import com.dalneno.corelib.app.AppContextHolder;
import com.video.dalneno.videopaper.plugin.reflect.Pandahome2ReflectInvoker;

/** The signed-in user and session, as the host's sign-in service (reached by Pandahome2ReflectInvoker) has them. */
public class SessionHelper {

    /**
     * Each call asks the other process again; nothing is cached here. This method and getSessionId
     * use AppContextHolder's context, while the others use the caller's.
     */
    public static boolean isLoggedIn() {
        return Pandahome2ReflectInvoker.hasLoginedFromOtherProcess(AppContextHolder.getContext());
    }

    /** The session id, or null when signed out. */
    public static String getSessionId() {
        return Pandahome2ReflectInvoker.getSessionIdFromOtherProcess(AppContextHolder.getContext());
    }

    /** The signed-in user's id, 0 when signed out. */
    public static long getUserId(Context context) {
        return Pandahome2ReflectInvoker.getUserIdFromOtherProcess(context);
    }

    /**
     * Id 0 never matches, so a signed-out user, whose id reads as 0, is never taken for the owner
     * of an unset id.
     */
    public static boolean isCurrentUser(Context context, long userId) {
        return userId != 0 && getUserId(context) == userId;
    }

    /** Asks the host to sign the user in. */
    public static void startLogin(Context context) {
        Pandahome2ReflectInvoker.tryLoginFromOtherProcess(context);
    }

    /** Takes the sign-in the host process has, as after the session expired. */
    public static void refreshSession(Context context) {
        Pandahome2ReflectInvoker.loginFromOtherProcess(context);
    }

    /** Binds to the host's sign-in service. */
    public static void attach(Context context) {
        Pandahome2ReflectInvoker.bindServiceFromOtherProcess(context);
    }
}
