package com.dalneno.corelib.util.config;

import android.content.Context;

import com.dalneno.corelib.app.AppContextHolder;

/** Switches that the servers may turn off; each is on until stored as off. */
public class OnlineSwitch {

    public static boolean isEnabled(String key) {
        // A key never stored reads as true, so every switch starts on.
        return AppContextHolder.getContext().getSharedPreferences("online_switch", Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }
}
