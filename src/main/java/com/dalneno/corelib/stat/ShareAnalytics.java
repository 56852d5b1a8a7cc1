package com.dalneno.corelib.stat;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports a share of a video (the share channel and the target platform) to the stats server. */
public class ShareAnalytics {

    public static void reportShare(Context context, int channel, int platform, String videoUrl, String thumbUrl,
                                   String resId, String title) {
        try {
            // The record goes out through StatUploader; if building it throws, the trace is
            // printed and nothing is sent.
            StatUploader.post(new JSONObject().put("ResId", resId).put("Channel", channel).put("Platform", platform)
                    .put("VideoUrl", videoUrl).put("ThumbUrl", thumbUrl).put("Title", title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
