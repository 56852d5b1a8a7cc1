/*
 * Callback told when the host finishes, with a boolean result.
 */
package com.dalneno.videopaper.activity.msg;

/**
 * 宿主结束回调
 */
public interface HostFinishListener {
    void doHostFinish(boolean result);
}
