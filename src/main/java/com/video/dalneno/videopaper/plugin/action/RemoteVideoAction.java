package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.intent.ActionParser;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteVideoAction extends com.dalneno.corelib.intent.VideoListAction {
    /**
     * Defaults to AppConfig.MAIN_PACKAGE. WallpaperSetter replaces it through setTargetPackage
     * before dispatching when the second or third package is chosen.
     */
    String targetPackage = AppConfig.MAIN_PACKAGE; //目标apk包名

    com.dalneno.corelib.intent.VideoListAction fallbackAction;

    public RemoteVideoAction(Context context, ActionParser.ActionData data, String actionSchemeUri) {
        super(context, data, actionSchemeUri);
        fallbackAction = new VideoListAction(context, data, actionSchemeUri);
    }

    //设置重定向的包名
    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    private void putSettings(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Each flag is sent as 1 or -1 rather than a boolean. For example, loop on and
                // sound off give loopOn 1 and soundOn -1.
                jsonObject.put("loopOn", PreferenceHelper.getInstance(context).isLoopOn() ? 1 : -1);
                jsonObject.put("soundOn", PreferenceHelper.getInstance(context).isSoundOn() ? 1 : -1);
                jsonObject.put("doubleClickOn", PreferenceHelper.getInstance(context).isDoubleClickEnable() ? 1 : -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoListAppendCurrent() {
        Intent tempIntent = new Intent();
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
            putSettings(jo);
            // The receiver is always told to start at index 0, and fromType is copied so it knows
            // where the request came from.
            jo.put("startVideoIndex", 0);
            jo.put("fromType", params.fromType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tempIntent.setData(Uri.parse(context.getResources().getString(R.string.action_scheme) + "://" + jo.toString()));
        tempIntent.setPackage(targetPackage);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SystemUtil.startActivityOrToast(context, tempIntent);
    }

    @Override //重定向视频列表操作
    public void onVideoList() {
        Intent tempIntent = new Intent();
        tempIntent.setPackage(targetPackage);
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
            putSettings(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This path sends no startVideoIndex override and adds no NEW_TASK flag, unlike
        // onVideoListAppendCurrent.
        tempIntent.setData(Uri.parse(context.getResources().getString(R.string.action_scheme) + "://" + jo.toString()));
        SystemUtil.startActivityOrToast(context, tempIntent);
    }
}
