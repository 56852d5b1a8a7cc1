/*
 * Unchecked wrapper Reflector throws around reflection failures, keeping the cause.
 */
package com.dalneno.corelib.bridge;

public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
