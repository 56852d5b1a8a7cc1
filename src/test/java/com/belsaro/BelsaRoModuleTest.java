/*
 * Drives the BelsaRoModule player through a ScriptHost script inside a Robolectric activity, then
 * checks what the host printed. ScriptHost reads the module description from src/main/module.json
 * and runs the scripted calls in order. The Clock it is given idles Robolectric's main looper for
 * the requested milliseconds, which is how time passes for the player between steps. The checks
 * are the printed results, the snapshot file on disk and the emptied player container.
 */
package com.belsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.uzmodule.ScriptHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BelsaRoModuleTest {

    @Test
    public void playsAVideoThroughTheHostAndCallsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(activity.getCacheDir(), "shot.png");
        // Collects everything the host prints. The PrintStream flushes automatically, so the
        // string is complete once run returns.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ScriptHost(activity, new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, new PrintStream(out, true)).run(Arrays.asList(
                "BelsaRoModule initPlayer {}",
                "BelsaRoModule prepareAndPlay {\"url\": \"examples/sample.mp4\"}",
                "BelsaRoModule addEventListener {}",
                "BelsaRoModule getDuration {}",
                "wait 1200",
                "BelsaRoModule pause {}",
                "wait 700",
                "BelsaRoModule getCurrentPosition {}",
                "BelsaRoModule play {}",
                "wait 5000",
                "BelsaRoModule snapShot {\"path\": \"cache://shot.png\"}",
                "BelsaRoModule setOnErrorListener {}",
                "BelsaRoModule prepareAndPlay {\"url\": \"examples/no-such.mp4\"}",
                "wait 0",
                "BelsaRoModule destroy {}"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("BelsaRoModule.initPlayer -> {\"status\":true}"));
        assertTrue(printed, printed.contains("BelsaRoModule.getDuration -> {\"duration\":5000}"));
        // The position is 1200 because playback ran through the first 1200 ms wait, and the pause
        // then held it through the 700 ms wait.
        assertTrue(printed, printed.contains("BelsaRoModule.getCurrentPosition -> {\"position\":1200}"));
        assertTrue(printed, printed.contains("BelsaRoModule.addEventListener -> {\"eventType\":\"prepared\"}"));
        // The completed event follows the 5000 ms wait after play; added to the 1200 ms already
        // played, that passes the 5000 ms duration.
        assertTrue(printed, printed.contains("BelsaRoModule.addEventListener -> {\"eventType\":\"completed\"}"));
        assertTrue(printed, printed.contains("BelsaRoModule.snapShot -> {\"status\":true}"));
        // Only the start of the output is matched, because the error text for the missing file is
        // not fixed here.
        assertTrue(printed, printed.contains("BelsaRoModule.setOnErrorListener -> {\"msg\":"));
        assertTrue(shot.length() > 0);
        // The content view's first child holds the player's views, and destroy must leave it with
        // none.
        ViewGroup window = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, window.getChildCount());
    }
}
