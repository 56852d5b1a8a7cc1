package com.dalneno.corelib.net.http;

/** The answer to one call: the server's result code (0 = success), its message and its body. */
public class HttpResult {

    /** No answer yet, or none at all. */
    public static final int CODE_NO_RESPONSE = -1;
    /** The session has expired; RetryHandler renews it. */
    public static final int CODE_SESSION_INVALID = 8;

    /**
     * Not final, so isSuccess and isSessionInvalid give the code from any later setResultCode.
     */
    private int resultCode;
    private final String message;
    private final String body;

    public HttpResult(int resultCode, String message, String body) {
        this.resultCode = resultCode;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** Marks the answer failed on the client's side, as when its body can't be parsed (8800). */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public boolean isSessionInvalid() {
        return resultCode == CODE_SESSION_INVALID;
    }
}
