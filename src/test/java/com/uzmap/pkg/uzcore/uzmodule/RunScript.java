/*
 * Runs the example host outside the test suite. It grants storage permission, starts a plain
 * activity and feeds ScriptHost each line of the file named by the script system property, which
 * defaults to examples/belsaro.script. The host's output goes to standard out.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** Runs the example host under Robolectric on the script given by -Dscript (README). Not part of the test suite. */
@RunWith(RobolectricTestRunner.class)
public class RunScript {

    @Test
    public void run() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Idle calls advance Robolectric's main looper by the given time.
        new ScriptHost(activity, new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, System.out).run(Files.readAllLines(Paths.get(System.getProperty("script", "examples/belsaro.script"))));
    }
}
