package com.video.felink.videopaper.plugin.init;

import android.content.Context;

import com.dalneno.corelib.config.ReadyCallback;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;

/** Starts the plug-in once the host says it is ready (BasePluginVideoPaperApplication.startUp). */
public class PluginInitializer implements ReadyCallback {

    @Override
    public void onReady(Context context) {
        BasePluginVideoPaperApplication.init(context);
    }
}
