package com.dalneno.corelib.net;

/** Base of the server APIs. */
public abstract class BaseApi {
}
