/*
 * Customizes the shared video detail screen for this variant. It supplies its own player and
 * presenters, records tracking events for comment, share, download and recommend actions, and
 * sends topic, follower, user-page and wallpaper actions to an AppRecommendDialog instead of their
 * usual screens. The base VideoDetailView builds its parts through the factory overrides and calls
 * hooks such as onEnter, onClick and onSendComment as the user acts. Sending a comment checks
 * login and follow limits, rewrites mentions, resets the input, and then runs the request on a
 * worker thread. The result of that request is posted to onUpdateCommentCompleted or
 * onUpdateCommentError.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.net.http.ApiValue;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.activity.view.VideoPlayerView;
import com.dalneno.videopaper.activity.view.AdIdResolver;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.api.CommentApi;
import com.video.felink.videopaper.plugin.dialog.AppRecommendDialog;
import com.video.felink.videopaper.plugin.presenter.ReceiverDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.ServiceDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.VideoInteractionPresenter;

import java.util.Iterator;
import java.util.Map;

/**
 * The constructors only forward to VideoDetailView; all behavior comes from the overrides below,
 * which the base view invokes.
 */
public class PluginVideoDetailItemViewForNineOne extends VideoDetailView {

    public PluginVideoDetailItemViewForNineOne(Context context) {
        super(context);
    }

    public PluginVideoDetailItemViewForNineOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginVideoDetailItemViewForNineOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public VideoPlayerView createPlayerView() {
        // The base view calls this to build its player; the plugin player reports each play
        // against the resource id in its metadata.
        return new PluginVideoPlayerView(getContext());
    }

    /**
     * Starts an ACTION_VIEW intent for the url so whichever app handles it opens it. Any
     * exception, such as no matching activity or a non-Activity context without a new-task flag,
     * is caught, shown as a toast and logged, so callers never see it.
     */
    public static void openUrlBySystem(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ex) {
            SystemUtil.showToast(context, R.string.system_browser_open_fail);
            ex.printStackTrace();
        }
    }

    @Override
    public void preparedCommentPopup() {
        super.preparedCommentPopup();
        // Hides the @-mention control once the base popup setup has run.
        commentAt.setVisibility(View.GONE);
    }

    @Override
    public void onEnter() {
        try {
            // A null bean or a non-numeric resId throws here and is caught, so only the tracking
            // report is skipped and super.onEnter still runs; the report goes out before the base
            // enter logic.
            int id = Integer.parseInt(getInfoBean().resId);
            ActionTracker.reportPageViewDetail(getContext(), AdIdResolver.adTypeMain, AdIdResolver.adTypeSub, id, 21);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onEnter();
    }

    @Override
    public void setCommentEditHint(String hint) {
        commentEditInput.setHint(hint);

        // Every hint change records event "pl", including the hint reset that onSendComment
        // performs after each comment it sends.
        ReportConfig.recordEvent(getContext(), 25000104, "pl");
    }

    @Override
    public void initByVideoDetail(DownloadTask item, boolean showMask) {
        super.initByVideoDetail(item, showMask);
        // enableRecommend returns true unless a subclass overrides it, so normally the else branch
        // runs; INVISIBLE keeps the hidden views' layout space.
        if (!enableRecommend(getContext())) {
            findViewById(R.id.box_upvote_statistics_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.box_comment_statistics_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_share_rl).setVisibility(View.INVISIBLE);
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.iv_more);
            imageView.setVisibility(VISIBLE);
            if (imageView != null) {
                // The more button becomes the entry to the recommend dialog that onClick opens.
                imageView.setImageResource(R.drawable.ic_detail_recommend);
            }
        }
    }

    @Override
    public void startSelectFollowers() {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
    }

    /**
     * A subclass hook: returning false hides the upvote, comment and share counters in
     * initByVideoDetail and turns both startUserDetail overloads into no-ops.
     */
    protected boolean enableRecommend(Context context) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The more button records "tj" and opens the dialog with code -10000088 instead of the
        // base action; share only adds "zf" before the base handling, and any other id goes
        // straight to the base.
        if (id == R.id.iv_more) {
            ReportConfig.recordEvent(getContext(), 25000104, "tj");
            new AppRecommendDialog(getActivityContext(), getFromType(), -10000088).show();
        } else if (id == R.id.iv_share_rl) {
            ReportConfig.recordEvent(getContext(), 25000104, "zf");
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void startTopic(String topicId, String topicName) {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
    }

    @Override
    public void toggleUpvote(boolean upvote) {
        super.toggleUpvote(upvote);
    }

    @Override
    public boolean onCommentLongClick(int position) {
        return false;
    }

    @Override
    public DownloadReceiverBase createDownloadPresenter() {
        // Tablets get a ReceiverDownloadPresenter and other devices a ServiceDownloadPresenter,
        // both bound to the same download-state button.
        if (AndroidVersion.isTablet(getContext())) {
            return new ReceiverDownloadPresenter(getBtnDlState());
        } else {
            return new ServiceDownloadPresenter(getBtnDlState());
        }
    }

    @Override
    public DetailActionHandler createDetailItemPresenter() {
        return new VideoInteractionPresenter(getContext(), this);
    }

    @Override
    public boolean isSelfVideo(Context context, long userId) {
        // Always false, so the viewer is never treated as the owner of the shown video.
        return false;
    }

    @Override
    public void openAd() {
        // Goes through openUrlBySystem, so a url that cannot be opened only produces a toast.
        openUrlBySystem(getContext(), getInfoBean().adInfo.targetUrl);
    }

    @Override
    public void doSomethingWhenDownload() {
        // A download only records "xz", the same event startSetSystemVideoPaper records.
        ReportConfig.recordEvent(getContext(), 25000104, "xz");
    }

    @Override
    public boolean isUGCVersion() {
        return false;
    }

    @Override
    public void onSendComment() {
        // Without a session the presenter starts login and the typed text stays in the input for a
        // later send.
        if (!SessionHelper.isLoggedIn()) {
            presenter.startLogin(getContext());
            return;
        }
        // While follow info is not loaded, this call only requests it for the video id and returns
        // without sending. commentLimit 1 and 2 block the comment with a toast, and any other
        // value lets it through.
        if (userFollowInfoBean == null) {
            presenter.loadAssociatedInfo(Long.parseLong(infoBean.resId));
            return;
        } else if (userFollowInfoBean.commentLimit == 1) {
            ToastUtils.showToast(getContext().getString(R.string.detail_only_follow_each_other_can_comment));
            return;
        } else if (userFollowInfoBean.commentLimit == 2) {
            ToastUtils.showToast(getContext().getString(R.string.detail_forbidden_speak));
            return;
        }

        String content = commentEditInput.getText().toString();
        // Empty text sends nothing; whitespace-only text is not empty and still goes on.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // -1 in both ids marks a top-level comment; with replyComment set, its comment id and
        // author id are sent as the reply target.
        long replyId = -1, replyUserId = -1;
        if (replyComment != null) {
            replyId = replyComment.commentId;
            replyUserId = replyComment.userId;

            ReportConfig.recordEvent(getContext(), 11001010, "reply");
        } else {
            ReportConfig.recordEvent(getContext(), 11001010, "add");
        }
        ReportConfig.recordEvent(getContext(), 20001012, "fspl");

        // Replace mentioned nicknames with their @-tags and collect the mentioned users
        String atList = "";
        // Keys are the @-tagged forms and values the plain nicknames. Every entry joins atList,
        // even if its nickname is no longer in the text, with each @ stripped: entries "@Ann" and
        // "@Bo" give "Ann,Bo" in the map's iteration order.
        Iterator<Map.Entry<String, String>> iterator = userInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String userNickNameWithAtFlag = entry.getKey();
            String userNickName = entry.getValue();
            // replace swaps every occurrence, so "hi Ann, Ann" with the entry "@Ann"→"Ann" becomes
            // "hi @Ann, @Ann".
            if (content.contains(userNickName)) {
                content = content.replace(userNickName, userNickNameWithAtFlag);
            }

            if (TextUtils.isEmpty(atList)) {
                atList += userNickNameWithAtFlag.replace("@", "");
            } else {
                atList += "," + userNickNameWithAtFlag.replace("@", "");
            }
        }

        // The input state is cleared before the request starts, so a failed send does not restore
        // the text; the hint reset also records "pl".
        userInfoMap.clear();
        commentEditInput.setText("");
        setCommentEditHint(getContext().getString(R.string.detail_say_something));
        replyComment = null;
        addComment("" + infoBean.resId, content, atList, replyId, replyUserId);
    }

    /**
     * Runs the network call through ThreadUtil so it stays off the caller's thread, then posts
     * exactly one callback: onUpdateCommentCompleted(1) on success, otherwise
     * onUpdateCommentError(1, code, msg).
     */
    protected void addComment(final String videoId, final String content, final String atList, final Long replyId, final Long touid) {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ApiValue<Long> result = CommentApi.addComment(getContext(), "" + videoId, content, atList, replyId, touid);

                // The one-element array and the StringBuffer let the posted Runnable read values
                // set later here; a null result reports code -11 with an empty message.
                final int[] code = {-11};
                final StringBuffer msg = new StringBuffer();
                if ((result != null)) {
                    if (result.getStatus().isSuccess()) {
                        AppContextHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                onUpdateCommentCompleted(1);
                            }
                        });
                        // Returning here keeps the error callback below from also being posted.
                        return;
                    }
                    code[0] = result.getStatus().getResultCode();
                    msg.append(result.getStatus().getMessage());
                }

                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateCommentError(1, code[0], msg.toString());
                    }
                });

            }
        });
    }

    @Override
    public boolean hasLogin() {
        return (SessionHelper.isLoggedIn() && SessionHelper.isLoggedIn());
    }

    @Override
    public boolean isSameUserId(long userId) {
        if (!SessionHelper.isLoggedIn() || !SessionHelper.isLoggedIn()) {
            return false;
        }
        // A logged-out viewer matches no id; otherwise the id is compared with the session's user
        // id.
        return userId == SessionHelper.getUserId(getContext());
    }

    @Override
    public void startFollowerList() {
        new AppRecommendDialog(getActivityContext(), getFromType()).show();
    }

    @Override
    public String getSessionId() {
        return SessionHelper.getSessionId();
    }

    @Override
    public void startUserDetail(Context context, long userId) {
        // When enableRecommend is true, a user tap records "yhzy" and shows the dialog with code
        // -10000087; otherwise the tap does nothing.
        if (enableRecommend(getContext())) {
            ReportConfig.recordEvent(getContext(), 25000104, "yhzy");
            new AppRecommendDialog(getActivityContext(), getFromType(), -10000087).show();
        }
    }

    @Override
    public void startSetSystemVideoPaper(DownloadTask item) {
        // Applying a wallpaper only records "xz" here; nothing else happens.
        ReportConfig.recordEvent(getContext(), 25000104, "xz");
    }

    @Override
    public void startUserDetail(long userId, boolean followClicked) {
        // Same dialog as the other overload, but no event is recorded.
        if (enableRecommend(getContext())) {
            new AppRecommendDialog(getActivityContext(), getFromType(), -10000087).show();
        }
    }

    @Override
    public void showDialogBeforeApplyVideoPaper() {
        // Shows the dialog with code -10000089 and the upgrade-download tip text instead of
        // applying the wallpaper.
        String tips = getResources().getString(R.string.app_recommend_upgrade_download_tips_2);
        new AppRecommendDialog(getActivityContext(), getFromType(), -10000089, tips).show();
    }

}
