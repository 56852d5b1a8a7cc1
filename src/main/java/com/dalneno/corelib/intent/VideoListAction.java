/*
 * Follows ApplyAction's pattern for video-list actions: the constructor copies the action from
 * ActionData, and dispatch runs onVideoList or onVideoListAppendCurrent for the two matching
 * strings and returns false for any other action.
 */
package com.dalneno.corelib.intent;

import android.content.Context;

public abstract class VideoListAction {
    public ActionParser.ActionData params;
    public Context context;
    public String action;
    public String data;

    public VideoListAction(Context context, ActionParser.ActionData data, String json) {
        this.params = data;
        this.context = context;
        // A null data argument throws NullPointerException here.
        this.action = params.action;
        this.data = json;
    }

    public boolean dispatch() {
        if ("intent.video.list".equals(action)) {
            onVideoList();
            return true;
        } else if ("intent.video.list.append.current".equals(action)) {
            onVideoListAppendCurrent();
            return true;
        }
        return false;
    }


    public abstract void onVideoList();

    public abstract void onVideoListAppendCurrent();
}
