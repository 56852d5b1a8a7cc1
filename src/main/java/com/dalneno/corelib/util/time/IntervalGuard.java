package com.dalneno.corelib.util.time;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalneno.corelib.app.AppContextHolder;

/** Remembers when something last happened, to do it again only after an interval. */
public class IntervalGuard {

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("interval_guard", Context.MODE_PRIVATE);
    }

    /** True when the key was never marked, or was marked at least intervalMillis ago. */
    public static boolean isElapsed(long intervalMillis, String key) {
        // -1 stands for a key never stored; markTime stores the current time, which is not
        // negative.
        long last = prefs().getLong(key, -1L);
        // Example: marked at 1,000, interval 500, now 1,500 gives 500 >= 500, so elapsed.
        return last < 0 || System.currentTimeMillis() - last >= intervalMillis;
    }

    public static void markTime(String key) {
        prefs().edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
