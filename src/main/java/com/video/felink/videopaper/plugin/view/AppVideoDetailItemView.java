/*
 * Adapts the shared VideoDetailView to this app's services: navigation goes through AppBridge,
 * login state through SessionHelper, and the presenters it builds do the download and detail work.
 * Several user actions record a ReportConfig event before or after handing off to the base class.
 * onEnter registers the view on the EventBus for download-state changes and onLeave removes it, so
 * dealEvent receives them only while the page is entered and forwards matching ones to the
 * presenter. Setting the system wallpaper first asks for confirmation, then searches several
 * caches for a local copy of the video and falls back to the network URL.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.app.PreferenceHelper;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.dalneno.corelib.bridge.AppBridge;
import com.dalneno.corelib.helper.LiveWallpaperUtils;
import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.ObjectUtils;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.StringUtils;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.cache.CacheManager;
import com.dalneno.corelib.widget.dialog.ConfirmDialog;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.videopaper.activity.model.VideoItemInfo;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.view.AdIdResolver;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.cache.VideoCacheUtil;
import com.dalneno.videopaper.sdk.R;
import com.video.dalneno.videopaper.plugin.action.WallpaperSetter;
import com.video.felink.videopaper.plugin.presenter.NormalDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.VideoDetailItemPresenter;

import java.util.List;

public class AppVideoDetailItemView extends VideoDetailView {

    public AppVideoDetailItemView(Context context) {
        super(context);
    }

    public AppVideoDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startTopic(String id, String name) {
        AppBridge.startTopic(id, name);
    }

    @Override
    public DownloadReceiverBase createDownloadPresenter() {
        // Passes the base view's download-state button from getBtnDlState() to the presenter.
        return new NormalDownloadPresenter(getBtnDlState());
    }

    @Override
    public DetailActionHandler createDetailItemPresenter() {
        return new VideoDetailItemPresenter(getContext(), this);
    }

    @Override
    public boolean isUGCVersion() {
        return AppBridge.isUGC();
    }

    @Override
    public void doSomethingWhenDownload() {
        ReportConfig.recordEvent(getContext(), 25000104, "");
        List<VideoItemInfo> vItemInfos = getVideoDetailList();
        // Batch download runs only when the platform check passes and the detail list is
        // non-empty. Otherwise nothing happens beyond the event record above. A logged-out user
        // gets a toast instead.
        if (AndroidVersion.isBatchDownloadSupported(getContext()) && ObjectUtils.isNotEmpty(vItemInfos)) {
            if (SessionHelper.isLoggedIn()) {
                for (int i = 0; i < vItemInfos.size(); i++) {
                    VideoItemInfo videoItemInfo = vItemInfos.get(i);
                    // The last argument is 500 times the 1-based position, so three items get 500,
                    // 1000 and 1500. Long.parseLong throws NumberFormatException for a non-numeric
                    // resId, and this method does not catch it.
                    getPresenter().downloadVideo(getContext(), videoItemInfo.label, videoItemInfo.index + "", 2, 71,
                            Long.parseLong(getInfoBean().resId), false, 500 * (i + 1));
                }
            } else {
                ToastUtils.show(getContext().getString(R.string.stars_list_name_and_effect_unlogin));
            }
        }
    }

    @Override
    public boolean isSameUserId(long userId) {
        // With no logged-in session this returns false, even if userId happens to equal a stored
        // id.
        if (SessionHelper.isLoggedIn() && SessionHelper.isLoggedIn()) {
            return userId == SessionHelper.getUserId(getContext());
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base click handling runs for every view, but only the share button also records the
        // event.
        if (v.getId() == R.id.iv_share_rl) {
            ReportConfig.recordEvent(getContext(), 25000104, "");
        }
    }

    @Override
    public void setCommentEditHint(String simpleCm) {
        super.setCommentEditHint(simpleCm);
        ReportConfig.recordEvent(getContext(), 25000104, "");
    }

    @Override
    public boolean isSelfVideo(Context context, long lockUpId) {
        return SessionHelper.isCurrentUser(getContext(), lockUpId);
    }

    @Override
    public boolean hasLogin() {
        return SessionHelper.isLoggedIn() && SessionHelper.isLoggedIn();
    }

    @Override
    public void startFollowerList() {
        AppBridge.startFollowerList(getContext());
    }

    @Override
    public void toggleUpvote(boolean isUpvote) {
        super.toggleUpvote(isUpvote);
        ReportConfig.recordEvent(getContext(), 25000104, "");
    }

    @Override
    public String getSessionId() {
        return SessionHelper.getSessionId();
    }

    @Override
    public void startUserDetail(Context context, long amuserId) {
        AppBridge.startUserDetail(context, amuserId);
        ReportConfig.recordEvent(getContext(), 25000104, "");
    }

    @Override
    public void startUserDetail(long userId, boolean flag) {
        AppBridge.startUserDetailWithFlag(getContext(), userId, flag);
    }

    @Override
    public void onEnter() {
        // The reporting sits inside try so that a non-numeric resId (Integer.parseInt) or a
        // tracker failure only prints the stack trace. super.onEnter and the listener registration
        // below still run.
        try {
            int vID = Integer.parseInt(getInfoBean().resId);
            int actionType = 21;
            ActionTracker.reportPageViewDetail(getContext(), 98020001, 98020023,
                    vID, actionType);

            // The second page-view report is sent only when both ad type ids are nonzero.
            if (AdIdResolver.adTypeMain != 0 && AdIdResolver.adTypeSub != 0) {
                ActionTracker.reportPageViewDetail(getContext(), AdIdResolver.adTypeMain, AdIdResolver.adTypeSub, vID,
                        actionType);
            }
            //清空数据
            AppBridge.setSource("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onEnter();
        // Must stay paired with the removeListener call in onLeave, so that the view gets download
        // events only between entering and leaving.
        EventBus.getInstance().addListener("event_download_state_changed", this);

    }

    @Override
    public void onLeave() {
        super.onLeave();
        EventBus.getInstance().removeListener("event_download_state_changed", this);
    }

    @Override
    public void dealEvent(String eventName, Bundle bundle) {
        super.dealEvent(eventName, bundle);
        // Events with other names, or with a null bundle, get only the base handling.
        if ("event_download_state_changed".equals(eventName) && null != bundle) {
            String identification = bundle.getString("identification");

            // Download events are matched to this page by comparing their identification with the
            // share image name built from the current resId and fileName. Downloads of other
            // videos are ignored.
            if (StringUtils.isEqual(identification, ShareUtils.getShareImageName(Long.parseLong(getInfoBean().resId), getInfoBean().fileName))) {
                // A missing state falls back to 6, and a missing progress falls back to Bundle's
                // default of 0.
                int state = bundle.getInt("state", 6);
                int progress = bundle.getInt("progress");
                String path = bundle.getString("filepath");

                getPresenter().onDownloadStateChanged(state, progress, identification, path);
            }
        }
    }

    @Override
    public void onSaveToLocal(DownloadTask task) {

    }

    @Override
    public void startSetSystemVideoPaper(final DownloadTask task) {
        ReportConfig.recordEvent(getContext(), 25000801, "");
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivityContext(), getContext().getResources().getString(R.string.my_subscribe_cancle_subscribe_dlg_title),
                getContext().getResources().getString(R.string.my_subscribe_not_setting_wallpaper),
                getContext().getResources().getString(R.string.personal_setting_info_cancel),
                getContext().getResources().getString(R.string.personal_setting_info_ok));
        confirmDialog.show();
        confirmDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(View btn) {
                ReportConfig.recordEvent(getContext(), 25000801, "");
                // The path is looked up in four sources in turn: the cache file path, the URL file
                // path, CacheManager, and then the subscription store. Each later source is tried
                // only while the path is still empty or names no existing file.
                String path = VideoCacheUtil.getCacheFilePath(task.videoUrl, task.resId + "", task.fileName);
                if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
                    path = VideoCacheUtil.getUrlFilePath(task.videoUrl, task.resId + "", task.fileName);
                }
                if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
                    path = CacheManager.getInstance().getCachedPath(task.videoUrl);
                }
                if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
                    VideoInfo vInfo = SqliteSubscribeStore.getInstance().findByVideoId(task.resId + "");
                    // With no subscription record, the path keeps its earlier value and falls
                    // through to the final check.
                    if (vInfo != null) {
                        path = VideoCacheUtil.findPlayableFile(task.resId + "", task.fileName, vInfo.videoUrl);
                    }
                }
                // If a local file exists, the wallpaper info is saved and the file is set as the
                // wallpaper. Otherwise the live wallpaper is set from videoUrl with an empty path.
                if (!TextUtils.isEmpty(path) && FileUtils.exists(path)) {
                    VideoInfo.saveWallpaperInfo(task.resId + "", task.typeId + "", task.title, task.videoUrl, task.fileName, task.iconUrl, task.description, task.extra);
                    WallpaperSetter.setVideoPaper(getContext(), path, task.resId + "");
                } else {
                    LiveWallpaperUtils.setLiveWallpaper(getContext(), "", task.videoUrl);
                }
                PreferenceHelper.init(getContext());
                // Confirming resets the cancel counter to 0.
                PreferenceHelper.setCancelCount(0);
            }

            @Override
            public void onCancel(View btn) {
                ReportConfig.recordEvent(getContext(), 25000801, "");
                PreferenceHelper.init(getContext());
                int count = PreferenceHelper.getCancelCount();
                // A first cancel only raises the count from 0 to 1. Any cancel while the count is
                // at least 1 stores the current time as the last cancel time and leaves the count
                // at 1. So the sequence 0, then 1, then a time is stored.
                if (count >= 1) {
                    long time = System.currentTimeMillis();
                    PreferenceHelper.init(getContext());
                    PreferenceHelper.setLastCancelTime(time);
                } else {
                    PreferenceHelper.init(getContext());
                    PreferenceHelper.setCancelCount(count + 1);
                }
            }
        });
    }
}
