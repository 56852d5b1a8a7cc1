/*
 * Clears the terminal id and the plug-in's start-up flag so that init runs its start-up again
 * within this test. It waits for a new terminal id, then records one operation and flushes it. It
 * then polls StandIn until an upload reaches /action/commonaction/6 and checks the label it
 * carries.
 */
package com.dalneno.corelib.config;

import static org.junit.Assert.assertEquals;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.util.SdkConfig;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** User operations: recorded once the start-up has enabled them, and uploaded when flushed under the id the start-up registered. */
@RunWith(RobolectricTestRunner.class)
public class UserOpManagerTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void recordedOperationIsUploadedOnFlush() throws Exception {
        SdkConfig.setTerminalId(AppContextHolder.getApplicationContext(), ""); // none yet: the start-up registers one
        // hasInit is private and static, so reflection is needed to reset it.
        java.lang.reflect.Field started = BasePluginVideoPaperApplication.class.getDeclaredField("hasInit");
        started.setAccessible(true);
        started.set(null, false); // the plug-in starts once per process
        BasePluginVideoPaperApplication.init(RuntimeEnvironment.getApplication());
        // Registration runs in the background, so the loop polls up to 300 times at 20 ms each for
        // a non-empty terminal id before recording.
        for (int i = 0; i < 300 && SdkConfig.getTerminalId(RuntimeEnvironment.getApplication()).isEmpty(); i++) Thread.sleep(20);
        UserOpManager.recordOperation("DP06");
        UserOpManager.flushOperations();
        String path = "/action/commonaction/6";
        for (int i = 0; i < 300 && standIn.lastReport(path) == null; i++) Thread.sleep(20);
        // Only the first item of the latest upload to that path is checked.
        JSONObject item = standIn.lastReport(path).getJSONObject("body").getJSONArray("items").getJSONObject(0);
        assertEquals("DP06", item.getString("Functionlabel1"));
    }
}
