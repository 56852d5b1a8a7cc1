/*
 * Shows toasts from a given context or from the context AppContextHolder supplies. Every overload
 * ends in showToastWithContext, which shows the toast at once on the main thread and otherwise
 * passes the work to AppContextHolder.post. A null context or text shows nothing.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.dalneno.corelib.app.AppContextHolder;

/** Toasts from any thread, shown on the main thread. */
public class ToastUtils {

    public static void showToastWithContext(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        // A toast must be made on a thread with a looper, so only the main thread shows it
        // directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            AppContextHolder.post(show);
        }
    }

    public static void showToastWithContext(Context context, CharSequence text) {
        showToastWithContext(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        showToastWithContext(AppContextHolder.getContext(), text);
    }

    public static void show(CharSequence text) {
        showToast(text);
    }

    public static void showToastRes(int resId) {
        showToastResWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastResWithDuration(int resId, int duration) {
        Context context = AppContextHolder.getContext();
        // With no context the resource string cannot be resolved, so nothing is shown.
        if (context != null) showToastWithContext(context, context.getString(resId), duration);
    }
}
