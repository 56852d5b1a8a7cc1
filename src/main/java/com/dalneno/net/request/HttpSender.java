/*
 * Sends one POST per ApiRequest and turns the answer into an ApiResult. execute first checks the
 * request, then may DES-encrypt the body and Base64 it. It builds the call through
 * HttpClientHelper.newRequest, so the server-address rewrite and the shared client apply, and
 * copies params into headers. It records the plain body with the timing interceptor under the
 * final URL. The result code comes from the ResultCode header, or else from the HTTP status. Each
 * failure path returns CODE_NOT_SENT instead of throwing.
 */
package com.dalneno.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.util.Base64Codec;
import com.dalneno.corelib.util.DesUtils;
import com.dalneno.net.http.HttpClientHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a body with its parameters as HTTP headers. With an encrypt type other than 0 the body
 * goes DES-encrypted (the request's key, or DesUtils.KEY_DES) in Base64, and the type is sent as
 * the EncryptType header. The server's result code and message come in the ResultCode and
 * ResultMessage headers.
 */
public class HttpSender {

    /** A failure before any answer: no body, no network. */
    public static final int CODE_NOT_SENT = -1;

    /**
     * Built only through its Builder. params is the Builder's map object itself, so changes to
     * that map after build also show in the request.
     */
    public static class ApiRequest {
        final String url;
        final HashMap<String, String> params;
        final String body;
        final int encryptType;
        final String key;
        final boolean allowEmptyBody;

        private ApiRequest(Builder builder) {
            url = builder.url;
            params = builder.params;
            body = builder.body;
            encryptType = builder.encryptType;
            key = builder.key;
            allowEmptyBody = builder.allowEmptyBody;
        }

        public static class Builder {
            private String url;
            private HashMap<String, String> params = new HashMap<>();
            /**
             * Defaults to an empty body, which is sent unless setAllowEmptyBody(false) is called.
             */
            private String body = "";
            private int encryptType;
            private String key;
            private boolean allowEmptyBody = true;

            public Builder setUrl(String url) {
                this.url = url;
                return this;
            }

            public Builder setParams(HashMap<String, String> params) {
                this.params = params;
                return this;
            }

            public Builder setBody(String body) {
                this.body = body;
                return this;
            }

            public Builder setEncryptType(int encryptType) {
                this.encryptType = encryptType;
                return this;
            }

            public Builder setKey(String key) {
                this.key = key;
                return this;
            }

            public Builder setAllowEmptyBody(boolean allowEmptyBody) {
                this.allowEmptyBody = allowEmptyBody;
                return this;
            }

            public ApiRequest build() {
                return new ApiRequest(this);
            }
        }
    }

    /** Never null: a request that could not be sent gives CODE_NOT_SENT. */
    public static ApiResult execute(ApiRequest request) {
        // A null body counts as empty, so the checks and encryption below never see null.
        String body = request.body == null ? "" : request.body;
        // A null or empty URL, or an empty body when empty bodies are refused, fails before any
        // network use or timing record.
        if (TextUtils.isEmpty(request.url) || (body.isEmpty() && !request.allowEmptyBody)) {
            return new ApiResult(CODE_NOT_SENT, null, null);
        }
        // Starts as the raw URL so that an IOException thrown before the request is built is still
        // reported under a key. After build it becomes the URL actually requested.
        String key = request.url;
        try {
            String sent = body;
            if (request.encryptType != 0) {
                // DES needs an 8-byte key, so a missing key or one shorter than 8 characters falls
                // back to KEY_DES. A 5-character key, for example, is replaced.
                String desKey = request.key != null && request.key.length() >= 8 ? request.key : DesUtils.KEY_DES;
                // Only the Base64 of the ciphertext is posted. The timing record below still gets
                // the plain body.
                sent = Base64Codec.encode(DesUtils.encryptCbc(desKey, DesUtils.IV_DES, body.getBytes(StandardCharsets.UTF_8)));
            }
            Request.Builder builder = HttpClientHelper.newRequest(request.url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sent))
                    .header("EncryptType", String.valueOf(request.encryptType));
            if (request.params != null) {
                for (Map.Entry<String, String> param : request.params.entrySet()) {
                    // Skips entries with an empty name or a null value. header() replaces an
                    // earlier header of the same name, so a param named EncryptType or Host
                    // overrides the value set above.
                    if (!TextUtils.isEmpty(param.getKey()) && param.getValue() != null) {
                        builder.header(param.getKey(), param.getValue());
                    }
                }
            }
            Request httpRequest = builder.build();
            // Taken after any server-address rewrite, so the timing record and the error report
            // use the host and port the request really goes to.
            key = httpRequest.url().toString();
            HttpClientHelper.TIMING.putPostData(key, body);
            try (Response response = HttpClientHelper.getClient().newCall(httpRequest).execute()) {
                String code = response.header("ResultCode");
                // A header " 0 " gives 0. With no header, HTTP 200 gives 0 and HTTP 500 gives 500.
                // A header that is not a number throws and ends in the generic catch below as
                // CODE_NOT_SENT.
                int resultCode = code != null ? Integer.parseInt(code.trim()) : response.isSuccessful() ? 0 : response.code();
                return new ApiResult(resultCode, response.header("ResultMessage"),
                        response.body() == null ? null : response.body().string());
            }
        } catch (IOException e) {
            // Network failures are reported to the timing interceptor under key. Other exceptions
            // below are only printed.
            HttpClientHelper.TIMING.onError(e, key);
            return new ApiResult(CODE_NOT_SENT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult(CODE_NOT_SENT, null, null);
        }
    }

    /** GETs the URL; its body, or null. */
    public static String fetchBody(Context context, String url) {
        // Delegates to HttpClientHelper.sendGet, so the locale headers and server-address rewrite
        // apply, and any failure gives null.
        return HttpClientHelper.sendGet(context, url);
    }
}
