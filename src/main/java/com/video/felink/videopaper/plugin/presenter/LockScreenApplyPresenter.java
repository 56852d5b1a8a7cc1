/*
 * Applies an already subscribed video to the lock screen. It resolves the video's playable cached
 * file and stores that path as both video path and file path, along with the resource id, in the
 * preference store. It also sets the preview path to an empty string, shows a confirmation toast
 * and then refreshes the lock screen.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.Context;

import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.lockscreen.LockScreenHelper;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.activity.presenter.DetailViewCallback;
import com.dalneno.videopaper.cache.VideoCacheUtil;

/**
 * 应用锁屏动态视频
 */
public class LockScreenApplyPresenter extends PluginVideoDetailItemPresenter {

    public LockScreenApplyPresenter(Context context,
                                    DetailViewCallback view) {
        super(context, view);
    }

    @Override
    public void onAlreadySubscribed(DownloadTask info) {
        String videoPath = VideoCacheUtil.findPlayableFile(info.resId,
                info.title, info.videoUrl);

        PreferenceHelper.getInstance(context).setPreviewPath("");

        PreferenceHelper.getInstance(context).setVideoPath(videoPath);
        PreferenceHelper.getInstance(context).setFilePath(videoPath);
        PreferenceHelper.getInstance(context).setVideoId(info.resId);
        SystemUtil.showToast(context,
                R.string.app_apply_video_for_lock);

        // Kept after every preference write, so the refresh runs with the new path and id already
        // stored.
        LockScreenHelper.refresh(context);
    }
}
