package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalneno.corelib.util.image.ImageCacheInitializer;
import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.helper.LiveWallpaperUtils;
import com.dalneno.corelib.intent.ActionParser;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.corelib.provider.VideoPaperProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticImageAction extends com.dalneno.corelib.intent.ApplyAction {
    /**
     * Defaults to the main package. WallpaperSetter switches it to the second or third package
     * through setTargetPackage when one of those is chosen.
     */
    String targetPackage = AppConfig.MAIN_PACKAGE; //目标apk包名
    com.dalneno.corelib.intent.ApplyAction fallbackAction;

    public StaticImageAction(Context context, ActionParser.ActionData data, String actionSchemeUri) {
        super(context, data, actionSchemeUri);
        fallbackAction = new LocalVideoAction(context, data, actionSchemeUri);
    }

    private void putSettings(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Flags are encoded as 1 for on and -1 for off, the same encoding
                // RemoteVideoAction uses.
                jsonObject.put("loopOn", PreferenceHelper.getInstance(context).isLoopOn() ? 1 : -1);
                jsonObject.put("soundOn", PreferenceHelper.getInstance(context).isSoundOn() ? 1 : -1);
                jsonObject.put("doubleClickOn", PreferenceHelper.getInstance(context).isDoubleClickEnable() ? 1 : -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //设置重定向的包名
    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    @Override //处理应用视频壁纸
    public void onApply() {
        Intent tempIntent = new Intent();
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
            putSettings(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tempIntent.setData(Uri.parse(context.getResources().getString(R.string.action_scheme) + "://" + jo.toString()));
        tempIntent.setPackage(targetPackage);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SystemUtil.startActivityOrToast(context, tempIntent);
    }

    @Override //处理静态壁纸类型操作
    public void onApplyStaticWallpaper() {
        // The maximum set count is refreshed from the provider on every call, before the condition
        // below reads it back.
        int maxSetCount = VideoPaperProvider.queryMaxSetCount(context);
        PreferenceHelper.getInstance(context).setMaxSetCount(maxSetCount);

        String liveWallpaperPackageName = LiveWallpaperUtils.getWallpaperPackageName(context);
        //当前壁纸为新版APK时直接跳转，否则仅在24小时内一次且设置次数少于maxSetCount时跳转
        if (AppConfig.MAIN_PACKAGE.equals(liveWallpaperPackageName)
                || AppConfig.SECOND_PACKAGE.equals(liveWallpaperPackageName)
                || !ImageCacheInitializer.checkInterval(86400000L, "tag_set_wallpaper_by_static_img")
                && PreferenceHelper.getInstance(context).getSetCount() < PreferenceHelper.getInstance(context).getMaxSetCount()) {
            //记录近期是否已设置
            ImageCacheInitializer.recordTag("tag_set_wallpaper_by_static_img");
            // recordTag runs just above, before the intent is built, so the tag is stored even if
            // the launch fails.
            Intent tempIntent = new Intent();
            JSONObject jo = null;
            try {
                jo = new JSONObject(data);
                // The receiver gets the refreshed maxSetCount alongside the original fields.
                jo.put("maxSetCount", PreferenceHelper.getInstance(context).getMaxSetCount());
                putSettings(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tempIntent.setData(Uri.parse(context.getResources().getString(R.string.action_scheme) + "://" + jo.toString()));
            tempIntent.setPackage(targetPackage);
            SystemUtil.startActivitySafely(context, tempIntent);
        }
    }

    @Override //处理默认设置锁屏视频
    public void onApplyLock() {
        // LocalVideoAction.onApplyLock checks the file, records the subscription, writes the video
        // preferences and posts event_apply_videopaper in this process.
        fallbackAction.onApplyLock();
    }

    @Override
    public void onSetSystemVideoPaper() {
        Intent tempIntent = new Intent();
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
            putSettings(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tempIntent.setData(Uri.parse(context.getResources().getString(R.string.action_scheme) + "://" + jo.toString()));
        tempIntent.setPackage(targetPackage);
        SystemUtil.startActivitySafely(context, tempIntent);
    }
}
