/*
 * Implements the video detail page's actions on top of the plugin's APIs and the local
 * subscription store. Reporting and upvoting first check the session and start login instead when
 * the user is signed out. Follow state, comment deletion, comment upvotes and video info are
 * fetched or sent remotely. subscribe records analytics, then inserts the video into
 * SqliteSubscribeStore or, if it is already there, hands it to SubscribedVideoHelper through
 * onAlreadySubscribed.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.Context;
import android.view.View;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.net.http.ApiValue;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.widget.popwindow.TopPopwindow;
import com.dalneno.videopaper.activity.model.FollowState;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.presenter.DetailViewCallback;
import com.dalneno.videopaper.activity.loader.CommentLoaderFactory;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.api.CommentApi;
import com.video.felink.videopaper.plugin.api.VideoActionApi;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.video.felink.videopaper.plugin.helper.SubscribedVideoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail-page actions that call the APIs off the main thread and post results to callback on the
 * main thread.
 */
public class VideoInteractionPresenter extends DetailActionHandler {

    public VideoInteractionPresenter(Context context, DetailViewCallback view) {
        super(context, view);
    }

    @Override
    public void loadAssociatedInfo(long videoId) {
        // Uses the id of the signed-in session user from SessionHelper.
        loadAssociatedInfo(videoId, SessionHelper.getUserId(context));
    }

    @Override
    public void loadAssociatedInfo(final long videoId, final long uid) {
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final ApiValue result = VideoActionApi
                        .fetchFollowState(context, videoId, uid,
                                false);
                // A null response, a missing or unsuccessful status, or null data all deliver null
                // to the callback.
                if (result == null || result.getStatus() == null
                        || !result.getStatus().isSuccess()
                        || result.data == null) {
                    AppContextHolder.post(new Runnable() {

                        @Override
                        public void run() {
                            callback
                                    .onObtainAssociatedInfoFinished(null);
                        }
                    });
                } else {
                    AppContextHolder.post(new Runnable() {

                        @Override
                        public void run() {
                            // The follow state is delivered first, then the upvote flag and the
                            // follow flag are pushed as separate callbacks.
                            callback
                                    .onObtainAssociatedInfoFinished((FollowState) result.data);
                            if (((FollowState) result.data).hasUpvote) {
                                callback
                                        .onUpdateUpvoteStatus(true);
                            } else {
                                callback
                                        .onUpdateUpvoteStatus(false);
                            }
                            // A followed author triggers onFollowThisUser(false); otherwise
                            // onNotFollowThisUser is called.
                            if (((FollowState) result.data).isFollowed) {
                                callback
                                        .onFollowThisUser(false);
                            } else {
                                callback
                                        .onNotFollowThisUser();
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    public void reportVideo(long commentId) {
        // Signed-out users are sent to login and nothing else happens.
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper
                    .startLogin(context);
            return;
        }

        ToastUtils.showToast("reportVideo待开发");
    }

    @Override
    public void reportComment(long commentId) {
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper
                    .startLogin(context);
            return;
        }
        ToastUtils.showToast("reportComment待开发");
    }

    public void refreshComments(String videoId) {
    }

    public void collectVideo(String videoId) {
    }

    public void uncollectVideo(String videoId) {
    }

    public void cancelFollowUser(String userId) {
    }

    @Override
    public void deleteComment(final String videoId, final long lastId) {
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final ServerResponse result = CommentApi
                        .deleteComment(context, videoId, lastId);
                // -11 and an empty message are reported when the response or its status is null;
                // for example, no response gives onUpdateCommentError(2, -11) with an empty
                // message.
                int errorCode = -11;
                StringBuffer message = new StringBuffer();
                if (result != null && result.getStatus() != null) {
                    if (result.getStatus().isSuccess()) {
                        AppContextHolder.post(new Runnable() {

                            @Override
                            public void run() {
                                callback
                                        .onUpdateCommentCompleted(2);
                            }
                        });
                        // Returning here stops the error post below from also running after a
                        // success.
                        return;
                    } else {
                        errorCode = result.getStatus().getResultCode();
                        message.append(result.getStatus().getMessage());
                    }
                }

                // Final copies, so the posted runnable can capture them.
                final int errCode = errorCode;
                final String msg = message.toString();
                AppContextHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onUpdateCommentError(2,
                                errCode, msg);
                    }
                });
            }
        });
    }

    public void reportReply(String videoId, final String replyId, String content,
                  long lastId, long owerId) {
    }

    @Override
    public void upvoteComment(final String upCommentId, final Comment result) {
        // Only success reaches the callback: a false result from postCommentAction is dropped
        // silently. result must be non-null because its commentId is read on the worker thread.
        if (!SessionHelper.isLoggedIn()) {
            SessionHelper.startLogin(context);
            return;
        }
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                if (VideoActionApi.postCommentAction(context,
                        upCommentId + "", result.commentId + "", 1)) {
                    AppContextHolder.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onUpvoteCommentEnd(result);

                        }
                    });
                }
            }
        });
    }

    public void followUser(Context context, String oldFollowUserId, String newFollowUserId,
                  int followedOper, int nameChange, final long videoId, boolean follow, int followStatus) {
    }

    public void deleteVideo(long videoId) {
    }

    @Override
    public void loadVideoInfo(final long dataId) {
        // A one-element id list; the runnable captures it, so it must stay effectively final.
        List<Long> dataSourceId = new ArrayList<Long>();
        dataSourceId.add(dataId);
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final ServerResponse result = CommentLoaderFactory.loadVideos(context, 1, 1,
                        dataSourceId, null);
                AppContextHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        // Any failure returns without calling the callback, so the view receives
                        // no load error.
                        if (result == null || result.getStatus() == null || !result.getStatus().isSuccess() || result.dataList == null) {
                            return;
                        }
                        // Copies dataList into a new DownloadTask list before passing it on.
                        callback.onVideoInfoLoadedSuccess(new ArrayList<DownloadTask>(result.dataList));
                    }
                });
            }
        });
    }

    public void bindLocalSource(long local, long sourceId) {
    }


    public void onAlreadySubscribed(DownloadTask info) {
        // Numeric ids are turned into strings by concatenation before being handed to
        // SubscribedVideoHelper.
        SubscribedVideoHelper.handle(context, info.videoUrl, info.thumbUrl,
                info.resId + "", info.ownerId + "",
                info.title, info.description, info.label, info.extra);
    }

    @Override
    public void subscribe(Context context, View selectView, DownloadTask info) {
        try {
            // Analytics are recorded before the subscription check, so they are sent whether or
            // not the video was already subscribed.
            ReportConfig.recordEvent(context, 25000104, "sz");
            ReportConfig.recordCount(context, 23080004);
            ReportConfig.recordEvent(context, 20001012, "hbz");
            ReportConfig.recordEvent(context, 20001015, "spxq");
            ActionTracker.reportExposure(context, 98030028,
                    0, 21, 0);
            VideoInfo videoInfo = VideoInfo.create(info.resId + "",
                    info.ownerId + "", info.thumbUrl, info.videoUrl, info.title,
                    info.description, info.label, info.extra);
            // If the video is not yet subscribed, it is inserted, and the success popup appears
            // only when the insert returns true. If it is already subscribed, the call is
            // delegated to onAlreadySubscribed. Any exception, including one from analytics, is
            // printed and the remaining steps are skipped.
            boolean isSub = SqliteSubscribeStore.getInstance().isSubscribed(
                    info.resId + "");
            if (!isSub) {
                boolean sub = SqliteSubscribeStore.getInstance().insert(
                        videoInfo);
                if (sub) {
                    TopPopwindow
                            .show(selectView,
                                    context.getResources()
                                            .getString(
                                                    R.string.video_detail_subscribe_success));
                }
            } else {
                onAlreadySubscribed(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
