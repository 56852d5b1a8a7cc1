package com.dalneno.corelib.config;

import com.dalneno.net.request.HttpSender;
import com.dalneno.util.ThreadPool;
import com.vellano.tm.analytics.helper.DBUtil;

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

    private static void report(final String resId, final String type, final String state) {
        ThreadPool.runConcurrent(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = new JSONObject().put("ResId", resId).put("ResType", type).put("State", state).toString();
                    HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl(DBUtil.UPLOAD_STAT_URL).setBody(body).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
