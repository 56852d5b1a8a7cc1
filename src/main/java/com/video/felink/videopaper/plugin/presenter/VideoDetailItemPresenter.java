/*
 * Presenter for a video detail page that connects login checks, server calls and local saving to a
 * DetailViewCallback. Most server actions first require login through SessionHelper. They call
 * VideoActionApi or CommentApi on a ThreadUtil background thread and hand the result back through
 * AppContextHolder.post. saveToLocal starts PluginDownloadServerService and registers a
 * LocalDownloadBroadcastReceiver. That receiver keeps only broadcasts that carry the stored
 * identification, and when the state reaches 3 it starts AddWaterMaskService with the source path,
 * destination path and user name. An "event_cancel_mask" event on the EventBus goes to dealEvent,
 * which uses the same fields (receiver, identification, srcFilePath, maskIntent, downloadFinished)
 * to undo the save, so saveToLocal must run before either of these paths.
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
import com.dalneno.corelib.bridge.AppBridge;
import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.event.EventListener;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.net.http.ApiValue;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.StringUtils;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.widget.popwindow.TopPopwindow;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.presenter.DetailViewCallback;
import com.dalneno.videopaper.activity.model.FollowState;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.videopaper.sdk.R;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadManager;
import com.video.felink.videopaper.plugin.api.CommentApi;
import com.video.felink.videopaper.plugin.api.VideoActionApi;
import com.video.dalneno.videopaper.plugin.dowload.PluginDownloadServerService;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.video.felink.videopaper.plugin.helper.SubscribedVideoHelper;
import com.video.felink.videopaper.plugin.service.AddWaterMaskService;

import java.io.File;

public class VideoDetailItemPresenter extends DetailActionHandler implements EventListener {

    /**
     * Non-null exactly while registered: saveToLocal registers it, and it is set to null after
     * unregistering on completion or cancel.
     */
    private LocalDownloadBroadcastReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Set only when a download completes, so dealEvent stops the watermark service only if one was
     * started.
     */
    private Intent       maskIntent;

    /**
     * Reset by saveToLocal and set by the receiver at state 3. After that, dealEvent no longer
     * cancels the download or unregisters, but it still stops the service and deletes the source.
     */
    private boolean downloadFinished = false;
    /**
     * Both paths and the user name are set by saveToLocal and read by the receiver when the
     * download finishes.
     */
    private String  dstFilePath;
    private String  srcFilePath;
    private String  userName;

    public VideoDetailItemPresenter(Context context, DetailViewCallback callback) {
        super(context, callback);
    }


    @Override
    public void loadUserIdentifier(long videoId, long userId) {
        // Acts only when logged out, resetting the view to not upvoted, not following and not
        // public; when logged in nothing happens here.
        if (!SessionHelper.isLoggedIn()) {
            callback.onUpdateUpvoteStatus(false);
            callback.onNotFollowThisUser();
            callback.onThisVideoPublic(false);
            return;
        }
    }

    @Override
    public void loadAssociatedInfo(long videoId) {
        // Passes the logged-in user's id as the second argument, which the overload names resId.
        loadAssociatedInfo(videoId, SessionHelper.getUserId(context));
    }

    @Override
    public void loadAssociatedInfo(final long videoId, final long resId) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ApiValue<FollowState> result = VideoActionApi.fetchFollowState(context, videoId, resId, false);
                // Any missing part (null result, null status, failure or null data) ends in
                // onObtainAssociatedInfoFinished(null).
                if (result != null && result.getStatus() != null && result.getStatus().isSuccess()
                        && result.data != null) {
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onObtainAssociatedInfoFinished(result.data);

                            //点赞状态
                            if (result.data.hasUpvote) {
                                callback.onUpdateUpvoteStatus(true);
                            } else {
                                callback.onUpdateUpvoteStatus(false);
                            }
                            if (result.data.isFollowed) {
                                callback.onFollowThisUser(false);
                            } else {
                                callback.onNotFollowThisUser();
                            }
                            // The second flag is true only when hasFollow equals exactly 2.
                            callback.onUpdateUserIdentifier(result.data.isFollowed, result.data.hasFollow == 2);
                        }
                    });
                } else {
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onObtainAssociatedInfoFinished(null);
                        }
                    });
                }
            }
        });
    }

    public void openUserPage(long fromUid) {
        // If logged out, the login screen opens instead of the user page.
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        AppBridge.startUserDetail(context, fromUid);
    }

    public void openUserPageWithType(long fromUid) {
        // Same steps as openUserPage: login if logged out, otherwise the user detail page.
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        AppBridge.startUserDetail(context, fromUid);
    }

    public void handleVideo(long videoId) {


    }


    @Override
    public void followUser(final String toUid) {
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Only a successful follow reaches the view; a failed call posts nothing.
                if (VideoActionApi.follow(context, toUid)) {
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFollowThisUser(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setVideoPublic(final String resourceId) {
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The result is posted whether it succeeded or failed, so the view always hears
                // back once the call returns.
                final boolean publicSuccess = VideoActionApi.setResourceOnline(context, resourceId);
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFinishSetVideoPublic(publicSuccess);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setVideoPrivate(final String resourceId) {
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final boolean privateSuccess = VideoActionApi.setResourceOffline(context, resourceId);
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFinishSetVideoPrivate(privateSuccess);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void deleteVideo(final String resourceId) {
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Deleting is done through resetResourceStatus, and its boolean result goes to
                // onFinishSetVideoDelete.
                final boolean deleteSuccess = VideoActionApi.resetResourceStatus(context, resourceId);
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFinishSetVideoDelete(deleteSuccess);
                        }
                    }
                });
            }
        });
    }

    public void handleValidity(long validityFlag) {

    }

    public void handleResource(String resourceId) {

    }

    @Override
    public void sendComment(final String resId, final String topParentId, final String parendId, final long fromUid, final long toUid) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ApiValue<Long> commentResp = CommentApi.addComment(context, resId, topParentId, parendId, fromUid, toUid);
                // One-element array so the value can be changed after declaration yet still be
                // read by the posted Runnable, which may only capture effectively final locals.
                // Example: a null response keeps -11 and an empty message, so the view gets
                // onUpdateCommentError(1, -11, "").
                final int[] failCode = {-11};
                final StringBuffer othersCode = new StringBuffer();
                if (null != commentResp) {
                    if (commentResp.getStatus().isSuccess()) {
                        AppContextHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first argument marks the operation: 1 for adding here, 2 for
                                // deleting in deleteComment.
                                callback.onUpdateCommentCompleted(1);
                            }
                        });
                        // Returning here keeps the error post below from also running after a
                        // success.
                        return;
                    } else {
                        failCode[0] = commentResp.getStatus().getResultCode();
                        othersCode.append(commentResp.getStatus().getMessage());
                    }
                }

                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateCommentError(1, failCode[0], othersCode.toString());
                    }
                });
            }
        });
    }

    @Override
    public void deleteComment(final String resId, final long commentId) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final ServerResponse commentResp = CommentApi.deleteComment(context, resId, commentId);
                final int[] failCode = {-11};
                final StringBuffer othersCode = new StringBuffer();
                if (null != commentResp) {
                    // Same flow as sendComment, but with operation code 2; a null response reports
                    // -11 and an empty message.
                    if (commentResp.getStatus().isSuccess()) {
                        AppContextHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUpdateCommentCompleted(2);
                            }
                        });
                        return;
                    } else {
                        failCode[0] = commentResp.getStatus().getResultCode();
                        othersCode.append(commentResp.getStatus().getMessage());
                    }
                }
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateCommentError(2, failCode[0], othersCode.toString());
                    }
                });
            }
        });
    }

    public void setVideoFlag(String resourceId, boolean flag) {

    }

    public void handleComment(String variable, Comment comment) {

    }

    @Override
    public void upvoteComment(final String source, final Comment comment) {
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Action code 1 is sent with the comment id as a string, and only a true result
                // updates the view.
                boolean likeResult = VideoActionApi.postCommentAction(context, source + "", comment.commentId + "", 1);
                if (likeResult) {
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpvoteCommentEnd(comment);
                        }
                    });
                }
            }
        });
    }

    public boolean checkLogin() {
        // Returns false whenever logged out: with no network a toast is shown, otherwise login
        // starts.
        if (!SessionHelper.isLoggedIn()) {
            if (!AndroidVersion.isNetworkAvailable(context)) {
                ToastUtils.showToast(context.getString(R.string.personal_center_no_network));
            } else {
                SessionHelper.startLogin(context);
            }
            return false;
        } else {
            return true;
        }
    }

    public void attachSession(Context context) {
        SessionHelper.attach(context);
    }


    public void addStars(final Context context, final String resourceId, final String vid, final int star, int totalNum, final long fromUId,
                  final boolean isTimeout, final int swipeDirection) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The server result is passed to the view unchanged, together with the star count,
                // timeout flag and swipe direction from the caller.
                final int result = VideoActionApi.fetchContribPower(context, vid, star, totalNum, fromUId);
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAddStarsEffectSuccess(resourceId, result, star,
                                isTimeout, swipeDirection);
                    }
                });
            }
        });
    }

    public void onAlreadySubscribed(DownloadTask task) {
        // Passes the task's fields to SubscribedVideoHelper when the video is already stored.
        SubscribedVideoHelper.handle(context, task.videoUrl,
                task.previewUrl, task.resId + "", task.authorId + "", task.title, task.description, task.tag, task.extra);
    }

    @Override
    public void subscribe(Context context, View parentView, DownloadTask task) {
        try {
            //统计
            ReportConfig.recordCount(context, 23080004);
            ReportConfig.recordEvent(context, 20001012, "hbz");
            ReportConfig.recordEvent(context, 20001015, "spxq");

            //大数据
            ActionTracker.reportExposure(context, 98030028, StringUtils.toInt(task.resId, 0), 21, 0);

            // 订阅处理
            VideoInfo videoInfo = VideoInfo.create(task.resId + "", task.authorId + "", task.previewUrl, task.videoUrl,
                    task.title, task.description, task.tag, task.extra);

            // A new video is inserted and the popup appears only if the insert returns true; a
            // stored one goes to onAlreadySubscribed. Any exception is printed and ignored.
            if (!SqliteSubscribeStore.getInstance().isSubscribed(task.resId + "")) {
                boolean subed = SqliteSubscribeStore.getInstance().insert(videoInfo);
                if (subed) {
                    TopPopwindow.show(parentView, context.getResources().getString(R.string.video_detail_subscribe_success));
                }
            } else {
                onAlreadySubscribed(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void removeFile(String path) {
    }

    /**
     * Download id from the resource id and title. The receiver filters broadcasts by it and
     * dealEvent cancels by it.
     */
    private String identification    = null;
    @Override
    public void saveToLocal(DownloadTask task) {
        // The listener is added before the early return below, so it is in place even when no
        // download starts.
        EventBus.getInstance().addListener("event_cancel_mask", this);
        String videoKey = VideoParams.buildKey(task.resId + "", task.title);
        String downloadFileName = videoKey + ".mp4";

        File file = new File(AppConfig.VIDEO_SAVE_DIR, downloadFileName);
        // An existing saved file only brings a toast with its folder; no download, receiver or
        // path fields are set up.
        if (FileUtils.isFileExists(file.getAbsolutePath())) {
            ToastUtils.showToast(context.getString(R.string.save_success_tips, file.getParentFile().getAbsolutePath()));
            return;
        }
        // Long.parseLong throws NumberFormatException if resId is not a whole number.
        identification = ShareUtils.getShareImageName(Long.parseLong(task.resId), task.title);
        Intent intent = new Intent(context, PluginDownloadServerService.class);
        intent.setPackage(context.getPackageName());

        intent.putExtra("identification", identification);
        intent.putExtra("fileType", -1);
        intent.putExtra("downloadUrl", task.videoUrl);
        intent.putExtra("savedDir", AppConfig.VIDEO_DOWNLOAD_DIR);
        intent.putExtra("savedName", downloadFileName);
        context.startService(intent);

        // Built by plain concatenation, unlike the File above, so these match the service's output
        // only when the directory constants end with a separator.
        srcFilePath = AppConfig.VIDEO_DOWNLOAD_DIR + downloadFileName;
        dstFilePath = AppConfig.VIDEO_SAVE_DIR + downloadFileName;
        userName = task.userName;

        // An earlier receiver is unregistered before the new one is made, so at most one is
        // registered. Because identification was just replaced, broadcasts for the earlier save
        // are ignored.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new LocalDownloadBroadcastReceiver();
        intentFilter = new IntentFilter();
        // Same action string that NormalDownloadPresenter.getAction returns.
        intentFilter.addAction("com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE");
        context.registerReceiver(receiver, intentFilter);

        // Reset so a later cancel treats this save as still running.
        downloadFinished = false;

        callback.onSaveToLocal(task);

    }

    @Override
    public void onDownloadStateChanged(int state, int progress, String src, String dst) {
        // State 3 always reports progress 100, whatever progress was passed. The toast and media
        // scan happen only if the destination file exists.
        if (state == 3) {
            callback.onSaveToLocalDLStateChanged(state, 100, src, dst);
            if (FileUtils.isFileExists(dst)) {
                File file = new File(dst);
                removeFile(dst);
                ToastUtils.showToast(context.getString(R.string.save_success_tips, file.getParentFile().getAbsolutePath()));
                FileUtils.updateMedia(dst, AppContextHolder.getContext(),
                        FileUtils.MEDIA_FLAG);
            }
        } else {
            callback.onSaveToLocalDLStateChanged(state, progress, src, dst);
        }
    }

    public void pauseSaveToLocal(DownloadTask task) {
        if (task != null) {
            // Builds the id the same way saveToLocal does, so it pauses that same download; a null
            // task does nothing.
            String downloadId = ShareUtils.getShareImageName(Long.parseLong(task.resId), task.title);
            DownloadManager.getInstance(context).pauseNormalTask(downloadId, null);
        }

    }



    /**
     * Cancels a save. It unregisters the receiver and cancels the download while it is still
     * running, stops the watermark service if it was started, and deletes the cached source file.
     * Failures are printed and ignored.
     */
    @Override
    public void dealEvent(String eventType, Bundle eventData) {
        // Every other event type is ignored.
        if ("event_cancel_mask".equals(eventType)) {
            try {
                // The download is cancelled only while it is still running and a receiver is
                // registered. The receiver is cleared so a repeat event does not unregister it
                // twice.
                if (!downloadFinished && receiver != null) {
                    context.unregisterReceiver(receiver);
                    context.startService(new Intent(context, PluginDownloadServerService.class)
                            .putExtra("identification", identification).putExtra("operation", "cancel"));
                    receiver = null;
                }
                if (maskIntent != null) {
                    context.stopService(maskIntent);
                }
                // If saveToLocal never set srcFilePath, new File(null) throws
                // NullPointerException, and the catch below prints it.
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
     * Inner class, so it reads and clears the enclosing presenter's fields directly.
     */
    public class LocalDownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts for any other identification, including other downloads sent with
            // the same action.
            if (!TextUtils.equals(identification, intent.getStringExtra("identification"))) {
                return;
            }
            int progress = intent.getIntExtra("progress", 0);//进度
            // A missing state defaults to 6 and a missing progress defaults to 0.
            int currentState = intent.getIntExtra("state", 6);//当前下载状态

            Log.d("save_debug", "state:" + currentState + ",progress:" + progress);

            Bundle eventData = new Bundle();
            // Converts percent to a fraction with float division; for example, progress 45 becomes
            // 0.45f.
            eventData.putFloat("progress", (float) progress / (float) 100);
            EventBus.getInstance().sendEvent("event_download_progress", eventData);

            // On completion the finish event is sent and the watermark service starts with the
            // stored paths. The receiver then unregisters itself and sets the finished flag, so a
            // later cancel only stops the service and deletes the source file.
            if (currentState == 3) {
                Log.d("save_debug", "mSrcFilePath:" + srcFilePath + ",mDstFilePath" + dstFilePath);

                EventBus.getInstance().sendEvent("event_download_finish", eventData);

                maskIntent = new Intent(VideoDetailItemPresenter.this.context, AddWaterMaskService.class);
                maskIntent.putExtra("SrcPath", srcFilePath);
                maskIntent.putExtra("DstPath", dstFilePath);
                maskIntent.putExtra("UserName", userName);
                VideoDetailItemPresenter.this.context.startService(maskIntent);
                VideoDetailItemPresenter.this.context.unregisterReceiver(receiver);
                receiver = null;
                downloadFinished = true;
            }
        }
    }
}
