/*
 * Applies wallpaper requests locally, in this package, instead of forwarding them. The apply path
 * checks the file, may switch playback settings, records a subscription and then passes the path
 * to WallpaperSetter.setVideoPaper. The lock-screen path writes the same preferences itself and
 * announces the change over EventBus. Both paths stop with a toast when no file exists at
 * params.uri.
 */
package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.intent.ActionParser;
import com.dalneno.corelib.provider.VideoPaperProvider;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.videopaper.sdk.R;

public class LocalVideoAction extends com.dalneno.corelib.intent.ApplyAction {

    public LocalVideoAction(Context context, ActionParser.ActionData data, String actionSchemeUri) {
        super(context, data, actionSchemeUri);
    }

    @Override
    public void onApply() {
        final String path = params.uri;
        if (!FileUtils.exists(path)) {
            ToastUtils.showToast(context.getString(R.string.file_not_found));
            return;
        }

        // Only requests of type 2 turn looping and sound on and set play type 3. commit is called
        // once after the three setters, and listeners of event_playlist_change are then notified
        // with no payload.
        if (params.type == 2) {
            PreferenceHelper.getInstance(context).setLoopOn(true);
            PreferenceHelper.getInstance(context).setSoundOn(true);
            PreferenceHelper.getInstance(context).setPlayType(3);
            PreferenceHelper.getInstance(context).commit();
            EventBus.postEvent("event_playlist_change", (Bundle) null);
        }

        // When params.identifier is empty, the action string is stored as the identifier instead.
        final VideoInfo videoInfo = VideoInfo.create(params.resId, "", params.thumbUri, path, params.name,
                null, TextUtils.isEmpty(params.identifier) ? action : params.identifier, null);
        //统计订阅
        if (!TextUtils.isEmpty(params.resId) && !SqliteSubscribeStore.getInstance().isSubscribed(params.resId)) {
            // A subscription is recorded only once per non-empty resId. An empty resId skips this
            // step, but the wallpaper is still set below.
            SqliteSubscribeStore.getInstance().insert(videoInfo);
        }
        //接口走的这里
        WallpaperSetter.setVideoPaper(context, path, params.resId);
    }

    @Override
    public void onApplyStaticWallpaper() {
        int maxSetCount = VideoPaperProvider.queryMaxSetCount(context);
        PreferenceHelper.getInstance(context).setMaxSetCount(maxSetCount);
    }

    @Override
    public void onApplyLock() {
        final String path = params.uri;
        if (!FileUtils.exists(path)) {
            ToastUtils.showToast(context.getString(R.string.file_not_found));
            return;
        }

        // Unlike onApply, the identifier is passed through as given, and the subscription check
        // uses the created VideoInfo's videoId.
        final VideoInfo videoInfo = VideoInfo.create(params.resId, "", params.thumbUri, path, params.name, null, params.identifier, null);
        if (!SqliteSubscribeStore.getInstance().isSubscribed(videoInfo.videoId))
            SqliteSubscribeStore.getInstance().insert(videoInfo);

        // These writes match WallpaperSetter.setVideoPaper, but without its SDK check, report
        // event or scheme launch.
        PreferenceHelper.getInstance(context).setLiveSource("");
        PreferenceHelper.getInstance(context).setVideoPath(path);
        PreferenceHelper.getInstance(context).setBackupPath(path);
        PreferenceHelper.getInstance(context).setVideoId(params.resId);
        
        final Bundle data = new Bundle();
        data.putString("data", params.uri);
        data.putString("videoId", params.resId);
        // The path and id are sent under the keys data and videoId on event_apply_videopaper.
        EventBus.getInstance().sendEvent("event_apply_videopaper", data);
    }

    @Override
    public void onSetSystemVideoPaper() {
        WallpaperSetter.setDefaultLiveWallpaper(context);
    }
}
