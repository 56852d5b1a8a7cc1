package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the APICloud engine's call context, which can't be had here: the JSON params of one
 * JS call, and the JS callback that its results go to.
 */
public class UZModuleContext {

    /** The JS side's callback function. */
    public interface Callback {
        void call(JSONObject ret, boolean flag);
    }

    private final Context context;
    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(Context context, JSONObject params, Callback callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public boolean optBoolean(String key) {
        return params.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return params.optBoolean(key, fallback);
    }

    public double optDouble(String key) {
        return params.optDouble(key);
    }

    public JSONObject optJSONObject(String key) {
        return params.optJSONObject(key);
    }

    /** fs:// is the app's files folder, cache:// its cache folder; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return new File(context.getFilesDir(), path.substring(5)).getPath();
        }
        if (path.startsWith("cache://")) {
            return new File(context.getCacheDir(), path.substring(8)).getPath();
        }
        return path;
    }

    public void success(JSONObject ret, boolean flag) {
        callback.call(ret, flag);
    }
}
