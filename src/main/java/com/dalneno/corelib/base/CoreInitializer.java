package com.dalneno.corelib.base;

import android.content.Context;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.config.UserOpManager;
import com.dalneno.corelib.startup.AppInitializer;
import com.dalneno.corelib.util.ChannelUtils;
import com.dalneno.util.SdkConfig;

/** The core library's start-up, in the order BasePluginVideoPaperApplication.init calls it. */
public class CoreInitializer {

    /** The plug-in's context and main-thread handler, for everything that posts through AppContextHolder. */
    public static void initContext(Context context) {
        AppInitializer.initTracker(context);
    }

    /** Downloads run in the host. */
    public static void initHostContext(Context hostContext) {
        AppInitializer.initDownloader(hostContext);
    }

    /** Folders, image cache and video cache; the stats settings, which also start the APM reports; the user-operation records. */
    public static void initComponents(Context context) {
        AppInitializer.init(context);
        // Reads AppConfig.appId at this point, so the host must set appId before initComponents
        // runs.
        SdkConfig.init(context, AppConfig.appId, ChannelUtils.getChannel(context));
        // Runs after SdkConfig.init, the last of the start-up steps.
        UserOpManager.getInstance().setEnabled(true);
    }
}
