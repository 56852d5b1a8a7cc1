/*
 * Message what codes sent from the host activity to a plugin view's Handler.
 * VideoPlayerListView.pluginHandler maps each code to one lifecycle callback.
 */
package com.video.dalneno.videopaper.plugin.reflect;

/**
 * 定义 View 与主程序的 Activity 之间的通信接口
 * 以 MSG_ACTIVITY_ 开头，标志有生命周期回调
 */
public class PluginHandlerInterface {
    public static final int MSG_ACTIVITY_RESUME = 1000;
    public static final int MSG_ACTIVITY_RESULT = 1001;
    public static final int MSG_ACTIVITY_PAUSE = 1002;
    public static final int MSG_ACTIVITY_DESTROY = 1003;
    public static final int MSG_ACTIVITY_BACK_PRESS = 1004;
    public static final int MSG_ACTIVITY_NEW_INTENT = 1005;
}
