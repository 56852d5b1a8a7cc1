/*
 * Handles detail-screen actions for the video plugin. Only video loading, subscribing and saving
 * to local storage are implemented; the other DetailActionHandler operations are empty.
 * loadVideoInfo fetches one video on a worker thread and hands the list to the callback.
 * saveToLocal starts PluginDownloadServerService, records the source and target paths, and
 * registers an inner receiver that forwards progress on the EventBus. When a broadcast reports
 * state 3, the receiver starts AddWaterMaskService with those paths and unregisters itself. An
 * "event_cancel_mask" event cancels the download, stops the watermark service if it was started
 * and deletes the partial source file.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.event.EventListener;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.widget.popwindow.TopPopwindow;
import com.dalneno.videopaper.activity.loader.CommentLoaderFactory;
import com.dalneno.videopaper.activity.presenter.DetailViewCallback;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.videopaper.sdk.R;
import com.video.dalneno.videopaper.plugin.dowload.PluginDownloadServerService;
import com.video.felink.videopaper.plugin.helper.SubscribedVideoHelper;
import com.video.felink.videopaper.plugin.service.AddWaterMaskService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个视频下载、收藏实现类.
 *
 */
public class PluginVideoDetailItemPresenter extends DetailActionHandler
        implements EventListener {

    /**
     * The receiver is non-null only while a save is waiting for broadcasts. taskId matches
     * broadcasts to the current save. downloadFinished stops dealEvent from unregistering a
     * receiver that has already unregistered itself.
     */
    private PluginLocalDownloadBroadcastReceiver receiver;
    private IntentFilter receiverFilter;
    private String srcFilePath;
    private String dstFilePath;
    private String taskId;
    private String userName;
    private boolean downloadFinished = false;

    public PluginVideoDetailItemPresenter(Context context, DetailViewCallback callback) {
        super(context, callback);
    }

    /**
     * 加载视频信息.
     *
     * @param downloadId 视频id.
     */
    @Override
    public void loadVideoInfo(final long downloadId) {
        // The loader takes a list of ids, so the single id is wrapped in a one-element list.
        final List<Long> ids = new ArrayList<Long>();
        ids.add(downloadId);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final ServerResponse result
                        = CommentLoaderFactory.loadVideos(context, 1, 1, ids, null);
                // The result is handled through AppContextHolder.post rather than on the worker
                // thread. A failed status or a null dataList produces no callback at all.
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getStatus() != null && result.getStatus().isSuccess()) {
                            if (result.dataList != null) {
                                callback.onVideoInfoLoadedSuccess((ArrayList<DownloadTask>) result.dataList);
                            }
                        }
                    }
                });
            }
        });
    }

    public void likeComment(long downloadId, long width) {
        // do nothing.
    }

    @Override
    public void downloadVideo(Context context, final String downloadId, String downloadUrl, int thumbWidth,
                  int thumbHeight, long fileSizeInMB, boolean showPlaying, int videoType) {
        // do nothing.
    }

    /**
     * 只做上报及订阅操作.
     *
     * @param downloadTask 下载任务.
     */
    @Override
    public void subscribe(Context context, final View v, final DownloadTask downloadTask) {
        // All reports fire before the subscription check, so repeated taps are counted even for
        // videos already subscribed. Any exception is printed and swallowed.
        try {
            ReportConfig.recordEvent(context, 25000104, "sz");
            ReportConfig.recordCount(context, 23080004);
            ReportConfig.recordEvent(context, 20001012, "hbz");
            ReportConfig.recordEvent(context, 20001015, "spxq");
            ActionTracker.reportExposure(context, 98030028, 0, 21, 0);

            final VideoInfo videoInfo = com.dalneno.corelib.model.VideoInfo.create(downloadTask.resId + "", downloadTask.authorId + "",
                    downloadTask.thumbUrl, downloadTask.videoUrl, downloadTask.title,
                    downloadTask.description, downloadTask.fileKey, downloadTask.extra);
            // The success popup appears only when insert returns true. An already-subscribed video
            // goes to onAlreadySubscribed instead.
            if (!SqliteSubscribeStore.getInstance().isSubscribed(downloadTask.resId + "")) {
                if (SqliteSubscribeStore.getInstance().insert(videoInfo)) {
                    TopPopwindow.show(v, context.getResources().getString(R.string.video_detail_subscribe_success));
                }
            } else {
                onAlreadySubscribed(downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void likeVideo(long first) {

    }

    public void unlikeComment(long first, long second) {

    }

    public void unlikeVideo(long first) {

    }

    /**
     * Always returns false.
     */
    public boolean isBusy() {
        return false;
    }

    public void favoriteVideo(long first) {

    }

    public void unfavoriteVideo(long first) {

    }

    public void applyVideo(String first) {

    }

    public void loadComments(String first) {

    }

    public void loadMoreComments(String first, long second) {

    }

    public void sendComment(String first, Comment comment) {

    }

    public void deleteComment(String first, Comment comment) {

    }

    @Override
    public void sendComment(String first, String second, String third, long fourth, long fifth) {

    }

    public void followUser(String first, boolean follow) {

    }

    public void shareVideo(String first) {

    }

    public void reportVideo(String first) {

    }

    @Override
    public void deleteVideo(String first) {

    }

    @Override
    public void saveToLocal(DownloadTask downloadTask) {
        // The listener is added before the early return, so it is registered even when the file
        // already exists.
        EventBus.getInstance().addListener("event_cancel_mask", this);
        String fileName = VideoParams.buildKey(downloadTask.resId + "", downloadTask.fileKey) + ".mp4";
        File destDir = new File(AppConfig.VIDEO_SAVE_DIR, fileName);
        // A file already present in the save directory ends the call with the success toast, and
        // no download starts.
        if (FileUtils.isFileExist(destDir.getAbsolutePath())) {
            ToastUtils.showToast(context.getString(R.string.save_success_tips, destDir.getParentFile().getAbsolutePath()));
            return;
        }

        // resId must be numeric; otherwise parseLong throws NumberFormatException, which this
        // method does not catch.
        long shareImgKeyId = Long.parseLong(downloadTask.resId);
        final String identification = ShareUtils.getShareImageName(shareImgKeyId, downloadTask.fileKey);
        // The same identification filters the receiver's broadcasts and is sent with the cancel
        // request.
        taskId = identification;
        Intent intent = new Intent(context, PluginDownloadServerService.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("identification", identification);
        intent.putExtra("fileType", -1);
        intent.putExtra("downloadUrl", downloadTask.videoUrl);
        intent.putExtra("savedDir", AppConfig.VIDEO_DOWNLOAD_DIR);
        intent.putExtra("savedName", fileName);
        context.startService(intent);
        // These paths are later passed to the watermark service as SrcPath and DstPath. The source
        // path is also what a cancel deletes.
        srcFilePath = AppConfig.VIDEO_DOWNLOAD_DIR + fileName;
        dstFilePath = AppConfig.VIDEO_SAVE_DIR + fileName;
        userName = downloadTask.userName;
        // The previous receiver is unregistered so only one listens at a time. Because taskId has
        // already been overwritten, broadcasts for an earlier save are ignored.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new PluginLocalDownloadBroadcastReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE");
        context.registerReceiver(receiver, receiverFilter);
        downloadFinished = false;
        callback.onSaveToLocal(downloadTask);
    }

    public void onAlreadySubscribed(DownloadTask task) {
        SubscribedVideoHelper.handle(context, task.videoUrl, task.previewUrl, task.resId + "", task.authorId + "", task.fileKey, task.thumbUrl, task.description, task.extra);

    }

    @Override
    public void onDownloadStateChanged(int state, int progress, String identification, String saveFile) {
        // State 3 is reported with progress forced to 100. The toast and gallery insertion happen
        // only if saveFile exists.
        if (state == 3) {
            callback.onSaveToLocalDLStateChanged(state, 100, identification, saveFile);
            if (FileUtils.isFileExist(saveFile)) {
                File file = new File(saveFile);
                onFileSaved(saveFile);
                ToastUtils.showToast(context.getString(R.string.save_success_tips, file.getParentFile().getAbsolutePath()));
                FileUtils.addToGallery(file, AppContextHolder.getContext(), FileUtils.GALLERY_DIR_NAME);
            }
        } else {
            callback.onSaveToLocalDLStateChanged(state, progress, identification, saveFile);
        }
    }

    private void onFileSaved(String saveFile) {

    }

    @Override
    public void dealEvent(String event, Bundle args) {
        if ("event_cancel_mask".equals(event)) {
            // 关闭下载广播接收器
            // 关闭下载服务
            // 删除本地正在下载或者是已下载的文件
            try {
                // The receiver is unregistered here only while the download is unfinished. After
                // completion, the receiver has already set it to null.
                if (!downloadFinished &&receiver != null) {
                    context.unregisterReceiver(receiver);
                    context.startService(new Intent(context, PluginDownloadServerService.class)
                            .putExtra("identification", taskId).putExtra("operation", "cancel"));
                    receiver = null;
                }
                if (waterMaskIntent != null) {
                    context.stopService(waterMaskIntent);
                }
                // If saveToLocal never ran, srcFilePath is null. new File(null) then throws
                // NullPointerException, which the catch absorbs.
                File srcFile = new File(srcFilePath);
                if (srcFile.exists()) {
                    srcFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is set by the receiver on completion and stays null until then, so a cancel before
     * completion has no service to stop.
     */
    private Intent waterMaskIntent;

    /**
     * A non-static inner class, so it reads and clears the outer presenter's taskId, paths and
     * receiver fields.
     */
    public class PluginLocalDownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!TextUtils.equals(taskId, intent.getStringExtra("identification"))) {
                return;
            }
            int progress = intent.getIntExtra("progress", 0);
            // A missing progress defaults to 0 and a missing state defaults to 6. Progress is
            // scaled to a fraction, so 45 becomes 0.45.
            int state = intent.getIntExtra("state", 6);
            Log.d("dl_debug", "state:" + state + ",progress:" + progress);
            Bundle bundle = new Bundle();
            bundle.putFloat("progress", (float) progress / (float) 100);
            EventBus.getInstance().sendEvent("event_download_progress", bundle);
            if (state == 3) {
                Log.d("dl_debug", "mSrcFilePath:" + srcFilePath + ",mDstFilePath" + dstFilePath);
                EventBus.getInstance().sendEvent("event_download_finish", bundle);
                // The outer context is used explicitly because onReceive's own context parameter
                // shadows the field.
                waterMaskIntent = new Intent(PluginVideoDetailItemPresenter.this.context, AddWaterMaskService.class);
                waterMaskIntent.putExtra("SrcPath", srcFilePath);
                waterMaskIntent.putExtra("DstPath", dstFilePath);
                waterMaskIntent.putExtra("UserName", userName);
                PluginVideoDetailItemPresenter.this.context.startService(waterMaskIntent);
                // The receiver unregisters itself and sets downloadFinished, so a later cancel
                // only stops the service and deletes the source file.
                PluginVideoDetailItemPresenter.this.context.unregisterReceiver(receiver);
                receiver = null;
                downloadFinished = true;
            }
        }
    }
}
