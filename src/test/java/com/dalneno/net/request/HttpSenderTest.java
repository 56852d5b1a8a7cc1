/*
 * Tests HttpSender.execute against the server rule. An encrypted request with params and a JSON
 * body arrives at the requested host and path, the rule's report shows the body's items, and the
 * params appear as headers alongside Language and Country. A request with no body and
 * setAllowEmptyBody(false) fails. A request made after the server stops returns a non-null result
 * with code CODE_NOT_SENT.
 */
package com.dalneno.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HttpSenderTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void encryptedRequestReachesTheServerWithItsHeadersAndBody() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("PID", "108774");
        ApiResult result = HttpSender.execute(new HttpSender.ApiRequest.Builder()
                .setUrl("http://stats.example/action/commonaction/6").setParams(params)
                .setBody("{\"items\":[{\"op\":\"DP06\"}]}").setEncryptType(1).build());
        assertTrue(result.isSuccess());

        // The first report recorded by the rule is the one from this request.
        JSONObject report = standIn.reports().getJSONObject(0);
        assertEquals("stats.example", report.getString("host"));
        assertEquals("/action/commonaction/6", report.getString("path"));
        assertEquals("DP06", report.getJSONObject("body").getJSONArray("items").getJSONObject(0).getString("op"));
        JSONObject headers = report.getJSONObject("headers");
        // The "PID" param arrives as a "Pid" header.
        assertEquals("108774", headers.getString("Pid"));
        assertTrue(headers.has("Language"));
        assertTrue(headers.has("Country"));
    }

    @Test
    public void emptyBodyNotAllowedOrNoServerGivesAFailureNotNull() {
        assertFalse(HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl("http://stats.example/a")
                .setAllowEmptyBody(false).build()).isSuccess());
        // Stops the rule's server so the next send cannot reach it.
        standIn.server.stop();
        ApiResult result = HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl("http://stats.example/a")
                .setBody("{}").build());
        assertEquals(HttpSender.CODE_NOT_SENT, result.getCode());
    }
}
