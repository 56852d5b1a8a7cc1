package com.dalneno.corelib.util.flag;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalneno.corelib.app.AppContextHolder;

/** Flags that, once set, stay set: a guide shown once, for instance. */
public class FlagStore {

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("flag_store", Context.MODE_PRIVATE);
    }

    public static boolean isSet(String tag) {
        // A tag never set reads as false.
        return prefs().getBoolean(tag, false);
    }

    public static void set(String tag) {
        // apply writes to disk in the background, but a read right after already sees true.
        prefs().edit().putBoolean(tag, true).apply();
    }
}
