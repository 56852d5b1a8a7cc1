package com.dalneno.corelib.net.http;

import com.dalneno.corelib.net.response.ServerResponse;

/** The result of a call that answers with one value. */
public class ApiValue<T> extends ServerResponse<T> {
    /**
     * Null until it is filled in.
     */
    public T data;
}
