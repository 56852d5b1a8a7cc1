package com.dalneno.corelib.stat;

import android.content.Context;

import com.dalneno.util.ThreadPool;
import com.dalneno.net.request.HttpSender;
import com.vellano.tm.analytics.helper.DBUtil;

import org.json.JSONObject;

/** Reports a share of a video (the share channel and the target platform) to the stats server. */
public class ShareAnalytics {

    public static void reportShare(Context context, final int channel, final int platform, final String videoUrl,
                                   final String thumbUrl, final String resId, final String title) {
        ThreadPool.runConcurrent(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = new JSONObject().put("ResId", resId).put("Channel", channel).put("Platform", platform)
                            .put("VideoUrl", videoUrl).put("ThumbUrl", thumbUrl).put("Title", title).toString();
                    HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl(DBUtil.UPLOAD_STAT_URL).setBody(body).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
