/*
 * Holds one process-wide Context and Handler in static fields, so other code can reach resources
 * and post work without passing them around. setContext must run before getPackageName,
 * getApplicationContext or getResources, because these dereference the field and throw
 * NullPointerException while it is null.
 */
package com.dalneno.corelib.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

public class AppContextHolder {
    private static Context context;
    private static Handler handler;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler handler) {
        AppContextHolder.handler = handler;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static void post(Runnable r) {
        if (r == null) {
            return;
        }
        // Reading the field once means the null check and the post use the same Handler even if
        // setHandler runs at the same time; with no Handler set, the runnable is silently dropped.
        Handler h = handler;
        if (h != null) {
            h.post(r);
        }
    }

    public static void postDelayed(Runnable r, int delayMillis) {
        if (r == null) {
            return;
        }
        Handler h = handler;
        if (h != null) {
            h.postDelayed(r, delayMillis);
        }
    }

}
