/*
 * This variant of the video detail page keeps more of the base behavior. Comments are really
 * posted through CommentApi for a logged-in user, upvotes go to the base handler, and session
 * queries are answered from SessionHelper. Actions that lead elsewhere launch the recommended
 * package when PackageUtils finds it installed, and fall back to AppRecommendDialog otherwise.
 * Most user actions, and the enter/leave pair, are reported to ActionTracker under one page id
 * alongside the ReportConfig events. The base class gets the player view, download presenter and
 * VideoDetailItemPresenter from the factory overrides.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.http.ApiValue;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.view.AdIdResolver;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.activity.view.VideoPlayerView;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.dalneno.corelib.bridge.AppBridge;
import com.video.felink.videopaper.plugin.api.CommentApi;
import com.video.felink.videopaper.plugin.presenter.ReceiverDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.ServiceDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.VideoDetailItemPresenter;
import com.video.felink.videopaper.plugin.dialog.AppRecommendDialog;

import java.util.Iterator;
import java.util.Map;

public class PluginVideoDetailItemViewForHL extends VideoDetailView {

    private PluginVideoPlayerView pluginVideoPlayerView;

    public PluginVideoDetailItemViewForHL(Context context) {
        super(context);
    }

    public PluginVideoDetailItemViewForHL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginVideoDetailItemViewForHL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void openUrlBySystem(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            SystemUtil.showToast(context, R.string.system_browser_open_fail);
            e.printStackTrace();
        }
    }

    @Override
    public VideoPlayerView createPlayerView() {
        // The created player is kept in pluginVideoPlayerView as well as returned to the base
        // class.
        pluginVideoPlayerView = new PluginVideoPlayerView(getContext());
        return pluginVideoPlayerView;
    }

    @Override
    public void preparedCommentPopup() {
        super.preparedCommentPopup();
        // Unlike the other plugin view, the comment input keeps its base behavior and only
        // commentAt is hidden.
        commentAt.setVisibility(View.GONE);
    }

    @Override
    public void onEnter() {
        try {
            int wpId = Integer.parseInt(getInfoBean().resId);
            ActionTracker.reportPageViewDetail(getContext(), AdIdResolver.adTypeMain, AdIdResolver.adTypeSub, wpId, 21);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reported after the detail report and before super.onEnter. onLeave reports a click with
        // the same page id, so each enter and leave gives a matching pair of events.
        ActionTracker.reportPageView(AppContextHolder.getContext(), 98030098);
        super.onEnter();
    }

    @Override
    public void onLeave() {
        ActionTracker.reportClick(AppContextHolder.getContext(), 98030098);
        super.onLeave();
    }

    @Override
    public void setCommentEditHint(String text) {
        // Here the given text really becomes the hint. onSendComment resets it to the default
        // string after each send.
        commentEditInput.setHint(text);
        ReportConfig.recordEvent(getContext(), 25000104, "pl");
    }

    @Override
    public void initByVideoDetail(DownloadTask task, boolean isNew) {
        super.initByVideoDetail(task, isNew);

        // 禁用推荐功能
        if (!enableRecommend(getContext())) {
            findViewById(R.id.box_upvote_statistics_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.box_comment_statistics_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_share_rl).setVisibility(View.INVISIBLE);
        } else {
            ImageView more = (ImageView) findViewById(R.id.iv_more);
            more.setVisibility(View.VISIBLE);
            if (more != null) {
                more.setImageResource(R.drawable.ic_detail_recommend);
            }
        }
    }

    @Override
    public void startSelectFollowers() {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_more) {
            ReportConfig.recordEvent(getContext(), 25000104, "tj");
            // open the recommended app directly when it is installed
            if (!PackageUtils.isInstalled(getContext(), AppRecommendDialog.packageName)) {
                new AppRecommendDialog(getActivityContext(), getFromType(), -10000088).show();
            } else {
                Intent mainIntent = getContext().getPackageManager().getLaunchIntentForPackage(AppRecommendDialog.packageName);
                getContext().startActivity(mainIntent);
            }
            ActionTracker.reportClickDetail(getContext(), 98030098, 98030102, 0, 21);
        } else {
            if (v.getId() == R.id.iv_share_rl) {
                ReportConfig.recordEvent(getContext(), 25000104, "zf");
            }
            super.onClick(v);
        }
    }

    @Override
    public void startTopic(String topicName, String topicId) {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
    }

    @Override
    public void toggleUpvote(boolean isUpvoted) {
        // Keeps the base upvote behavior and only adds a tracker report after it.
        super.toggleUpvote(isUpvoted);
        ActionTracker.reportClickDetail(getContext(), 98030098, 98030100, 0, 21);
    }

    @Override
    public DownloadReceiverBase createDownloadPresenter() {
        if (AndroidVersion.isHighVersion(getContext())) {
            return new ReceiverDownloadPresenter(getBtnDlState());
        }

        return new ServiceDownloadPresenter(getBtnDlState());

    }

    @Override
    public DetailActionHandler createDetailItemPresenter() {
        // onSendComment relies on this presenter for startLogin and loadAssociatedInfo.
        return new VideoDetailItemPresenter(getContext(), this);
    }

    @Override
    public boolean isSelfVideo(Context context, long uid) {
        return false;
    }

    @Override
    public void doSomethingWhenDownload() {
        ReportConfig.recordEvent(getContext(), 25000104, "xz");
    }

    @Override
    public void onSendComment() {
        // Each check ends the send. A signed-out user is sent to login, and missing follow info
        // starts a load, so the user must send again once it arrives. A commentLimit of 1 or 2
        // shows its toast, and empty text is dropped.
        if (!SessionHelper.isLoggedIn()) {
            presenter.startLogin(getContext());
            return;
        }
        if (userFollowInfoBean == null) {
            presenter.loadAssociatedInfo(Long.parseLong(infoBean.resId));
            return;
        }
        if (userFollowInfoBean.commentLimit == 1) {
            ToastUtils.showToast(getContext().getString(R.string.detail_only_follow_each_other_can_comment));
            return;
        }
        if (userFollowInfoBean.commentLimit == 2) {
            ToastUtils.showToast(getContext().getString(R.string.detail_forbidden_speak));
            return;
        }

        String content = commentEditInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // -1 for both ids marks a top-level comment. A pending replyComment supplies its parent
        // and comment ids instead, and the recorded event changes from "add" to "reply".
        long parentId = -1;
        long replyId = -1;
        if (replyComment != null) {
            parentId = replyComment.parentId;
            replyId = replyComment.commentId;
            ReportConfig.recordEvent(getContext(), 11001010, "reply");
        } else {
            ReportConfig.recordEvent(getContext(), 11001010, "add");
        }
        ReportConfig.recordEvent(getContext(), 20001012, "fspl");
        String ids = "";

        // replace mentioned user names with their ids and collect the ids
        Iterator<Map.Entry<String, String>> iterator = userInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator
                    .next();
            String userId = entry.getKey();
            String name = entry.getValue();
            if (content.contains(name)) {
                content = content.replace(name, userId);
            }
            if (TextUtils.isEmpty(ids)) {
                ids += userId.replace("@", "");
            } else {
                ids += ("," + userId.replace("@", ""));
            }

        }
        // Cleared so mentions do not carry over into the next comment.
        userInfoMap.clear();

        // Input, hint and reply target are all reset before the request starts, so the editor is
        // cleared even if posting later fails.
        commentEditInput.setText("");// 清空内容
        setCommentEditHint(getContext().getString(
                R.string.detail_say_something));
        replyComment = null;
        addComment("" + infoBean.resId, content, ids, parentId, replyId);
    }

    /**
     * Always true here, unlike the other plugin view. Being protected, a subclass can override it
     * to turn off the user-detail paths.
     */
    protected boolean enableRecommend(Context context) {
        return true;
    }

    @Override
    public boolean onCommentLongClick(int position) {
        return false;
    }

    protected void addComment(final String videoId, final String content,
                              final String ids, final Long pid, final Long replyId) {
        // Calls CommentApi.addComment on a ThreadUtil worker and delivers the outcome through
        // AppContextHolder.post. On success, onUpdateCommentCompleted(1) is posted and the early
        // return stops the error post. A null result keeps code -11 and an empty message, and a
        // failed status supplies its own code and message to onUpdateCommentError.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                ApiValue<Long> e = CommentApi.addComment(
                        getContext(), "" + videoId, content, ids, pid, replyId);
                // An array and a StringBuffer are used because the posted Runnable can capture
                // only effectively final locals, while their contents are filled in later.
                final int[] errcode = new int[]{-11};
                final StringBuffer err = new StringBuffer();
                if (e != null) {
                    if (e.getStatus().isSuccess()) {
                        AppContextHolder.post(new Runnable() {

                            @Override
                            public void run() {
                                onUpdateCommentCompleted(1);
                            }

                        });
                        return;
                    } else {
                        errcode[0] = e.getStatus().getResultCode();
                        err.append(e.getStatus().getMessage());
                    }
                }

                AppContextHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        onUpdateCommentError(1, errcode[0], err.toString());

                    }
                });

            }
        });
    }

    @Override
    public boolean isUGCVersion() {
        return false;
    }

    @Override
    public boolean hasLogin() {
        return SessionHelper.isLoggedIn()
                && SessionHelper.isLoggedIn();
    }

    @Override
    public String getSessionId() {
        return SessionHelper.getSessionId();
    }

    @Override
    public boolean isSameUserId(long uid) {

        // True only when SessionHelper reports a login and uid equals its current user id.
        return SessionHelper.isLoggedIn() && SessionHelper.isLoggedIn() &&
                uid == SessionHelper
                        .getUserId(getContext());
    }

    @Override
    public void startFollowerList() {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
    }

    @Override
    public void startUserDetail(Context context, long userId) {
        if (!enableRecommend(getContext()))
            return;
        ReportConfig.recordEvent(getContext(), 25000104, "yhzy");
        new AppRecommendDialog(getActivityContext(), getFromType(), -10000087)
                .show();
    }

    @Override
    public void startSetSystemVideoPaper(DownloadTask task) {
        ReportConfig.recordEvent(getContext(), 25000104, "xz");
    }

    @Override
    public void toggleFollow() {
        // A follow is routed into the user-detail path with the video's userId, so it gets the
        // same install check and tracker report.
        startUserDetail(infoBean.userId, false);
    }

    @Override
    public void startUserDetail(long videoId, boolean isMine) {
        // Skipped entirely when enableRecommend is false, which only a subclass can make happen.
        // Otherwise AppBridge opens the user page when the package is installed, the dialog is
        // shown when it is not, and the click is reported in either case.
        if (!enableRecommend(getContext()))
            return;
        if (!PackageUtils.isInstalled(getContext(), AppRecommendDialog.packageName)) {
            new AppRecommendDialog(getActivityContext(), getFromType(), -10000087)
                    .show();
        } else {
            AppBridge.startUserDetail(getContext(), videoId);
        }

        ActionTracker.reportClickDetail(getContext(), 98030098, 98030101, 0, 21);
    }

    @Override
    public void showDialogBeforeApplyVideoPaper() {
        // Shown before applying a wallpaper, with an extra tip string passed as the fourth
        // argument.
        new AppRecommendDialog(getActivityContext(), getFromType(), -10000089, getResources().getString(R.string.app_recommend_upgrade_download_tips_2))
                .show();
        ActionTracker.reportClickDetail(getContext(), 98030098, 98030136, 0, 21);
    }

    @Override
    public void showDialogForDownloadVideoPaper() {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
        ActionTracker.reportClickDetail(getContext(), 98030098, 98030103, 0, 21);
    }

    @Override
    protected void showCommentPopup() {
        // Keeps the base popup and only adds a click report under the shared page id.
        super.showCommentPopup();
        ActionTracker.reportClickDetail(getContext(), 98030098, 98030099, 0, 21);
    }

    @Override
    public Context getActivity() {
        // Returns the host activity held by VideoPaperSdkManager instead of this view's own
        // context.
        return VideoPaperSdkManager.getInstance().getParentActivity();
    }

    @Override
    public void onVideoViewResume() {
        // Resumes the shared player only when it is paused and this page's player view is not in
        // its own paused state, so a view whose isOnPause is true stays paused.
        if (VideoPlayerManager.getInstance().isPaused())
            if (viewVideoPlayer != null && !viewVideoPlayer.isOnPause())
                VideoPlayerManager.getInstance().resume();
    }

    @Override
    public void onVideoViewPause() {
        // Pauses the shared manager without any of the checks that resume applies.
        VideoPlayerManager.getInstance().pause();
    }
}
