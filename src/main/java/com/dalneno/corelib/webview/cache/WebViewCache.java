/*
 * Holds one process-wide KeyValueStore behind a lazily created singleton, built from the
 * application context on the first getInstance call. Every accessor delegates to that store.
 * putIntIfGreater keeps only increases, and getParsed hands the raw string to a caller-supplied
 * converter.
 */
package com.dalneno.corelib.webview.cache;

import android.content.Context;

import com.dalneno.corelib.app.AppContextHolder;

/**
 * 类描述：缓存管理
 */
public class WebViewCache {
    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    private static volatile WebViewCache instance = null;

    private WebViewCache() {
        createStore(AppContextHolder.getApplicationContext());
    }

    public static WebViewCache getInstance() {
        if (instance == null) {
            synchronized (WebViewCache.class) {
                if (instance == null) {
                    instance = new WebViewCache();
                }
            }
        }
        return instance;
    }

    private KeyValueStore store;

    private final void createStore(Context context) {
        store = new KeyValueStore(context);
    }

    public final String getString(String key) {
        // Same as getStringChecked with requireRange set to true.
        return getStringChecked(key, true);
    }

    public final String getStringChecked(String key, boolean requireRange) {
        return store.getString(key, requireRange);
    }

    /**
     * Writes only when the new value is strictly greater than the stored one, so equal or smaller
     * values leave the entry unchanged.
     */
    public final void putIntIfGreater(String key, int value) {
        if (value > store.getInt(key)) {
            store.putInt(key, value);
        }
    }

    public final String getRawString(String key) {
        return store.getRawString(key);
    }

    public final void putString(String key, String value) {
        store.putString(key, value);
    }

    /**
     * Returns null when formatter is null; otherwise the raw value, null included, goes to parse
     * unchanged.
     */
    public final <T> T getParsed(String key, StringConverter<T> formatter) {
        T output = null;
        String str = getRawString(key);
        if (formatter != null) {
            output = formatter.parse(str);
        }
        return output;
    }

}
