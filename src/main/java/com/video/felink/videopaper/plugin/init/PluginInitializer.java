package com.video.felink.videopaper.plugin.init;

import android.content.Context;

import com.dalneno.corelib.config.ReadyCallback;
import com.dalneno.corelib.util.ThreadUtil;
import com.vellano.tm.analytics.helper.DBUtil;

/**
 * Runs the start-up uploads once the plug-in has started (BasePluginVideoPaperApplication.startUp):
 * what the analytics kept while offline, off the main thread; the first one registers the terminal id.
 */
public class PluginInitializer implements ReadyCallback {

    @Override
    public void onReady(final Context context) {
        // These uploads run on a worker, one after another, in this order, never on the main
        // thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                DBUtil.postData(context, false, 0);
                DBUtil.postCpcDataOnStart(context);
                DBUtil.postRecommendAppOnStart(context);
            }
        });
    }
}
