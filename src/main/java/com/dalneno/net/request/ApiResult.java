package com.dalneno.net.request;

/** A server's answer: its result code (0 = success), its message and its body. */
public class ApiResult {

    private final int code;
    private final String message;
    private final String body;

    public ApiResult(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only 0 is success, so HttpSender's CODE_NOT_SENT (-1) and any other code count as failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
