/*
 * Checks that a reported exception reaches the server rule as a report whose body's errorinfo
 * holds both the exception's text and a line starting with "android: ".
 */
package com.dalneno.corelib.crash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void exceptionIsReportedWithItsStackAndTheDevice() throws Exception {
        CrashReporter.reportException(RuntimeEnvironment.getApplication(), 1, new IllegalStateException("boom"));
        String path = "/action.ashx/commonaction/4";
        // Polls every 20 ms for up to 300 tries (about six seconds), because the report may be
        // recorded after reportException returns; the loop stops as soon as a report for the path
        // appears.
        for (int i = 0; i < 300 && standIn.lastReport(path) == null; i++) Thread.sleep(20);
        assertNotNull(standIn.lastReport(path));
        String info = standIn.lastReport(path).getJSONObject("body").getString("errorinfo");
        // Passes info as the assertion message, so a failure prints the whole error text.
        assertTrue(info, info.contains("IllegalStateException: boom") && info.contains("android: "));
    }
}
