/*
 * Invokes static methods on a class loaded by name through Reflector, using the application
 * context's class loader. The methods cover binding a service, logging in, and reading the user
 * id, session id and login flag. Each wrapper catches any Throwable, prints it and returns a
 * fallback of 0, null or false, so a missing class, a missing method or a bad result never reaches
 * the caller.
 */
package com.video.dalneno.videopaper.plugin.reflect;

import android.content.Context;

import com.dalneno.corelib.bridge.Reflector;

/**
 * 反射调用PandaHome2中CommonKeepForReflect的静态函数.
 */
public class Pandahome2ReflectInvoker {

    /**
     * Public and non-final, so changing it redirects every call in this class; the named class
     * must be loadable from the application class loader.
     */
    public static String CLASS_NAME = "com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect";

    /**
     * 绑定Service.
     */
    public static void bindServiceFromOtherProcess(Context ctx) {
        try {
            Reflector.fromClassNameWithLoader(CLASS_NAME, ctx.getApplicationContext().getClassLoader()).
                    call("bindServiceFromOtherProcess", ctx.getApplicationContext(), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 从其他进程中同步登录到当前进程中
     */
    public static void loginFromOtherProcess(Context context) {
        try {
            Reflector.fromClassNameWithLoader(CLASS_NAME, context.getApplicationContext().getClassLoader()).
                    call("loginFromOtherProcess", context.getApplicationContext(), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取userId
     */
    public static long getUserIdFromOtherProcess(Context context) {
        long userId = 0;
        try {
            // The result is cast to Long and unboxed; a null or wrongly typed result throws inside
            // the try, leaving userId at 0.
            userId = (Long) Reflector.fromClassNameWithLoader(CLASS_NAME, context.getApplicationContext().getClassLoader()).
                    call("getUserIdFromOtherProcess").
                    get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * 获取sessionId
     */
    public static String getSessionIdFromOtherProcess(Context context) {
        String sessionId = null;
        try {
            // A result that is not a String throws ClassCastException inside the try, so the
            // method returns null.
            sessionId = (String) Reflector.fromClassNameWithLoader(CLASS_NAME, context.getApplicationContext().getClassLoader()).
                    call("getSessionIdFromOtherProcess").
                    get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * 当前进程是否已经登录.
     */
    public static boolean hasLoginedFromOtherProcess(Context context) {
        boolean isHasLogin = false;
        try {
            // Unboxing a null result throws inside the try, so a method that returns nothing reads
            // as not logged in.
            isHasLogin = (Boolean) Reflector.
                    fromClassNameWithLoader(CLASS_NAME, context.getApplicationContext().getClassLoader()).
                    call("hasLoginedFromOtherProcess").
                    get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isHasLogin;
    }

    /**
     * Returns true only when the reflected call yields Boolean true; any exception, null or wrong
     * type gives false.
     */
    public static boolean tryLoginFromOtherProcess(Context context) {
        boolean success = false;
        try {
            success = (Boolean) Reflector.fromClassNameWithLoader(CLASS_NAME, context.getApplicationContext().getClassLoader())
                    .call("tryLoginFromOtherProcess").get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }
}
