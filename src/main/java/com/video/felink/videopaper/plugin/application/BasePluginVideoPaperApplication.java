/*
 * One-time plugin setup. It registers the plugin and host contexts, the image loader and the core
 * components, then runs startUp, all behind a static flag so repeated init calls skip it. The
 * event forwarder, by contrast, is reinstalled on every init call. onCreate passes the application
 * context as both arguments.
 */
package com.video.felink.videopaper.plugin.application;

import android.app.Application;
import android.content.Context;

import com.dalneno.corelib.base.CoreInitializer;
import com.dalneno.corelib.bridge.Reflector;
import com.dalneno.corelib.config.OperationMarker;
import com.dalneno.corelib.config.ReadyCallback;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.util.image.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.video.felink.videopaper.plugin.event.EventForwarder;
import com.video.felink.videopaper.plugin.init.PluginInitializer;

public class BasePluginVideoPaperApplication extends Application {
    private static boolean hasInit = false;
    private static ReadyCallback readyCallback = null;
    private static OperationMarker operationMarker = null;


    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder configBuilder = null;
        try {
            ImageLoaderConfiguration config = null;
            configBuilder = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(ImageOptions.defaultOptions);
            // The builder's "context" field is set by reflection. If this or any later step
            // throws, the error is printed and the image loader stays uninitialized.
            Reflector.wrapObject(configBuilder).setFieldValue("context", context);
            config = configBuilder.build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void startUp(Context context) {
        try {

                // Only the first startUp creates the PluginInitializer and registers it with
                // ReportConfig. Later calls reuse that same instance.
                if (readyCallback == null) {
                    readyCallback = new PluginInitializer();
                    ReportConfig.setReadyCallback(readyCallback);
                }
                // onReady runs on every startUp call, even when the callback already existed.
                readyCallback.onReady(context);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void init(Context context) {
        init(context,context);
    }

    public static void init(Context context,Context hostContext) {
        if (!hasInit) {
            CoreInitializer.initContext(context);

            initImageLoader(context);

            CoreInitializer.initHostContext(hostContext);
            CoreInitializer.initComponents(context);

            // The flag is set after the core setup but before startUp, so init skips the whole
            // block on later calls.
            hasInit = true;
            startUp(context);
        }
        initPluginEventBus();
    }



    public static void initPluginEventBus(){
        // 事件发送器
        EventBus.parentBus = new EventForwarder();
    }

    private static void initHttp(){

    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(getApplicationContext(),getApplicationContext());
    }

}
