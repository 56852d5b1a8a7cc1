/*
 * Turns the host's download progress, failure and completion into one JSON record each and posts
 * it through StatUploader.
 */
package com.dalneno.corelib.config;

import com.dalneno.corelib.stat.StatUploader;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports how the host's download of a video went to the stats server. */
public class DownloadReporter {

    public static void reportProgress(String resId, String type) {
        report(resId, type, "progress");
    }

    public static void reportFailure(String resId, String type) {
        report(resId, type, "failure");
    }

    public static void reportComplete(String resId, String type) {
        report(resId, type, "complete");
    }

    /**
     * Builds {"ResId", "ResType", "State"}. A JSONException is only printed, so that report is
     * dropped and nothing is thrown to the caller.
     */
    private static void report(String resId, String type, String state) {
        try {
            StatUploader.post(new JSONObject().put("ResId", resId).put("ResType", type).put("State", state));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
