/*
 * Handler that reacts only to messages whose what is 10000. It calls the listener with true when
 * arg1 is 0 and false otherwise; all other messages are dropped.
 */
package com.dalneno.videopaper.activity.msg;

import android.os.Handler;
import android.os.Message;

/**
 * 处理宿主结束消息
 */
public class HostMessageHandler extends Handler {

    HostFinishListener listener;

    public HostMessageHandler(HostFinishListener listener){
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 10000) {
            listener.doHostFinish(msg.arg1 == 0);
        }
    }
}
