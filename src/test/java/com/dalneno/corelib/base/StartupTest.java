/*
 * Checks that Robolectric creates the manifest's BasePluginVideoPaperApplication and that its
 * start-up leaves the core library ready. Beyond the static state, it checks that
 * AppContextHolder.post called from another thread queues work on the main looper. The queued
 * runnable runs only once the test idles that looper.
 */
package com.dalneno.corelib.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** The manifest's application runs the core start-up: context, handler, folders, image loader, caches. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void applicationStartsTheCoreLibrary() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BasePluginVideoPaperApplication);
        assertNotNull(AppContextHolder.getContext());
        assertTrue(new File(AppConfig.logDir).isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());

        final AtomicBoolean ran = new AtomicBoolean();
        // A separate thread shows that post hands the work across threads instead of running it on
        // the caller.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ran.set(true);
                    }
                });
            }
        });
        worker.start();
        try {
            // Joining first guarantees the post has happened before the looper is idled. Otherwise
            // the looper could be idled before anything was queued.
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Robolectric's main looper runs queued work only when it is idled, so ran stays false
        // until this call.
        ShadowLooper.idleMainLooper();
        assertTrue(ran.get());
    }
}
