package com.dalneno.corelib.webview.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The web view cache's values, kept in one preferences file. */
class KeyValueStore {

    private final SharedPreferences prefs;

    KeyValueStore(Context context) {
        prefs = context.getSharedPreferences("webview_cache", Context.MODE_PRIVATE);
    }

    /** With requireRange only a key the store holds has a value (null otherwise); without it a missing key reads as "". */
    String getString(String key, boolean requireRange) {
        // contains tells a missing key apart from a stored empty string.
        if (requireRange && !prefs.contains(key)) return null;
        return prefs.getString(key, "");
    }

    /**
     * null for a missing key, unlike getString.
     */
    String getRawString(String key) {
        return prefs.getString(key, null);
    }

    int getInt(String key) {
        // A missing key reads as 0.
        return prefs.getInt(key, 0);
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
