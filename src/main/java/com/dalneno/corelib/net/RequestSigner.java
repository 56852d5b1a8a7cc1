/*
 * Each variant first lets CommonParams add its fields from the body, then may add one more header,
 * changing the caller's map in place.
 */
package com.dalneno.corelib.net;

import com.video.felink.videopaper.plugin.api.CommonParams;

import java.util.HashMap;

/** Fills a call's header map: the device and app fields and their signature (CommonParams). */
public class RequestSigner {

    public static void sign(HashMap<String, String> headers, String body) {
        CommonParams.addCommonParams(headers, body);
    }

    public static void sign(HashMap<String, String> headers, String body, String sessionId) {
        CommonParams.addCommonParams(headers, body);
        // A null session id leaves the header out; the same rule applies to the token below.
        if (sessionId != null) headers.put("SessionId", sessionId);
    }

    public static void signWithToken(HashMap<String, String> headers, String body, String token) {
        CommonParams.addCommonParams(headers, body);
        if (token != null) headers.put("Token", token);
    }

    public static void signBusinessRequest(HashMap<String, String> headers, String body, String token) {
        // Behaves exactly like signWithToken.
        signWithToken(headers, body, token);
    }
}
