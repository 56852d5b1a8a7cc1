package com.dalneno.corelib.stat;

import com.dalneno.net.request.HttpSender;
import com.dalneno.util.ThreadPool;
import com.vellano.tm.analytics.helper.DBUtil;

import org.json.JSONObject;

/** Sends one stats record to the stats server, off the calling thread. */
public class StatUploader {

    public static void post(final JSONObject record) {
        // The request runs through ThreadPool.runConcurrent, so the caller gets no result or
        // failure back.
        ThreadPool.runConcurrent(new Runnable() {
            @Override
            public void run() {
                // The body is the record's JSON text.
                HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl(DBUtil.UPLOAD_STAT_URL).setBody(record.toString()).build());
            }
        });
    }
}
