package com.dalneno.corelib.net.base;

/** Told of each result code other than success that a call gets. */
public abstract class ResponseHandler {
    /**
     * HttpPostTask calls this on the caller's thread, with the code, before it returns the result.
     */
    public abstract void onErrorCode(int code);
}
