package com.dalneno.corelib.net.http;

import com.dalneno.corelib.net.base.ResponseHandler;
import com.dalneno.net.request.ApiResult;
import com.dalneno.net.request.HttpSender;

import java.util.HashMap;
import java.util.Map;

/** Posts a JSON body, its header map as HTTP headers, through HttpSender. */
public class HttpPostTask {

    /** Whether the API URLs use https. */
    public static boolean useHttps = false;

    private final String url;
    private ResponseHandler retryHandler;

    public HttpPostTask(String url) {
        this.url = url;
    }

    public void setRetryHandler(ResponseHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    /** The answer, or null when none came; a failed code also goes to the retry handler. */
    public HttpResult execute(Map<String, String> headers, String body) {
        // A copy of the headers is sent, so the caller's map is never changed; null headers send
        // an empty map.
        ApiResult answer = HttpSender.execute(new HttpSender.ApiRequest.Builder().setUrl(url)
                .setParams(headers == null ? new HashMap<String, String>() : new HashMap<>(headers))
                .setBody(body).build());
        // When the request was never sent, the result is null and the retry handler is not told.
        if (answer.getCode() == HttpSender.CODE_NOT_SENT) {
            return null;
        }
        HttpResult result = new HttpResult(answer.getCode(), answer.getMessage(), answer.getBody());
        // Any code other than 0 goes to the handler before the result is returned.
        if (!result.isSuccess() && retryHandler != null) {
            retryHandler.onErrorCode(result.getResultCode());
        }
        return result;
    }
}
