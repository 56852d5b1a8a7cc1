/*
 * Customizes the shared video detail page so that most social actions open an AppRecommendDialog
 * instead of running the base behavior: comments, followers, topics, user pages and upvotes. A few
 * actions are kept and tagged with ReportConfig events under one event id. enableRecommend is true
 * unless AppIdentity reports the main or partner app. It gates the upvote and user-detail prompts,
 * and it decides whether initByVideoDetail hides the statistics and share boxes or shows the
 * recommend icon. The base class gets the player view, a version-dependent download presenter and
 * a PluginVideoDetailItemPresenter from the factory overrides, and every identity override answers
 * as a signed-out viewer.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.AppIdentity;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.view.AdIdResolver;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.activity.view.VideoPlayerView;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.dialog.AppRecommendDialog;
import com.video.felink.videopaper.plugin.presenter.PluginVideoDetailItemPresenter;
import com.video.felink.videopaper.plugin.presenter.ReceiverDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.ServiceDownloadPresenter;

public class PluginVideoDetailItemView extends VideoDetailView {

    public PluginVideoDetailItemView(Context context) {
        super(context);
    }

    public PluginVideoDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginVideoDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Opens url with an ACTION_VIEW intent, so the system picks the handling app. Any exception
     * from building or starting the intent, such as no matching activity, is caught and shown as a
     * toast, so callers never see a failure.
     */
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
        return new PluginVideoPlayerView(getContext());
    }

    @Override
    public void preparedCommentPopup() {
        // The base setup runs first so that commentEditInput and commentAt exist. The input is
        // then made non-focusable and given a click listener, so a tap starts the recommend
        // download instead of opening the keyboard.
        super.preparedCommentPopup();
        if (commentEditInput != null) {
            commentEditInput.setHasClickState(true);
            commentEditInput.setFocusable(false);
            commentEditInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AppRecommendDialog(getActivityContext(), getFromType(), -10000084)
                            .startDownload();
                }
            });
        }
        commentAt.setVisibility(View.GONE);
    }

    @Override
    public void onEnter() {
        try {
            // resId is a string, so a non-numeric value makes parseInt throw. The catch skips only
            // the page-view report, and super.onEnter still runs.
            int wpId = Integer.parseInt(getInfoBean().resId);
            ActionTracker.reportPageViewDetail(getContext(), AdIdResolver.adTypeMain, AdIdResolver.adTypeSub, wpId, 21);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onEnter();
    }

    @Override
    public void setCommentEditHint(String text) {
        // The text argument is ignored: the hint is always the fixed recommend string, and each
        // call also records the "pl" event.
        commentEditInput.setHint(R.string.detail_say_something_recommend);
        ReportConfig.recordEvent(getContext(), 25000104, "pl");
    }

    @Override
    public void initByVideoDetail(DownloadTask task, boolean isNew) {
        super.initByVideoDetail(task, isNew);

        // 禁用推荐功能
        if (!enableRecommend(getContext())) {
            // With recommendations off, the three boxes become INVISIBLE rather than GONE, so they
            // keep their space in the layout.
            findViewById(R.id.box_upvote_statistics_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.box_comment_statistics_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_share_rl).setVisibility(View.INVISIBLE);
        } else {
            // Otherwise iv_more is shown with the recommend icon, and its clicks are handled in
            // onClick below.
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
        // iv_more is handled entirely here and never reaches the base handler. Every other view
        // goes to super.onClick, including iv_share_rl after its "zf" event is recorded.
        if (v.getId() == R.id.iv_more) {
            ReportConfig.recordEvent(getContext(), 25000104, "tj");
            new AppRecommendDialog(getActivityContext(), getFromType(), -10000088).show();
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
    public boolean onCommentLongClick(int position) {
        return false;
    }

    @Override
    public void toggleUpvote(boolean isUpvoted) {
        // Upvotes never reach the base class. When recommendations are off the tap does nothing;
        // otherwise the dialog is shown and "dz" is recorded.
        if (!enableRecommend(getActivityContext()))
            return;

        new AppRecommendDialog(getActivityContext(), getFromType(), -10000085)
                .show();
        ReportConfig.recordEvent(getContext(), 25000104, "dz");

    }

    @Override
    public DownloadReceiverBase createDownloadPresenter() {
        // The version check chooses between a receiver-based and a service-based presenter, and
        // both are bound to the same download-state button.
        if (AndroidVersion.isHighVersion(getContext())) {
            return new ReceiverDownloadPresenter(getBtnDlState());
        }

        return new ServiceDownloadPresenter(getBtnDlState());

    }

    @Override
    public DetailActionHandler createDetailItemPresenter() {
        return new PluginVideoDetailItemPresenter(getContext(), this);
    }

    @Override
    public void openAd() {
        // Reads adInfo.targetUrl from the current info bean and passes it to openUrlBySystem, so a
        // failed launch only shows a toast.
        PluginVideoDetailItemView.openUrlBySystem(getContext(), getInfoBean().adInfo.targetUrl);
    }

    @Override
    public void doSomethingWhenDownload() {
        ReportConfig.recordEvent(getContext(), 25000104, "xz");
    }

    @Override
    public boolean isSelfVideo(Context context, long uid) {
        // This override and hasLogin, getSessionId and isSameUserId below answer as a signed-out
        // viewer: no own video, no login, session id "0" and no matching user.
        return false;
    }

    @Override
    public void onSendComment() {
        new AppRecommendDialog(getActivityContext(), getFromType())
                .show();
    }

    @Override
    public boolean isUGCVersion() {
        return false;
    }

    @Override
    public boolean hasLogin() {
        return false;
    }

    @Override
    public String getSessionId() {
        return "0";
    }

    @Override
    public boolean isSameUserId(long uid) {
        return false;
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
        // Setting a wallpaper only records the same "xz" event that downloads use.
        ReportConfig.recordEvent(getContext(), 25000104, "xz");
    }

    @Override
    public void startUserDetail(long videoId, boolean isMine) {
        // Unlike the overload above, this path shows the dialog without recording "yhzy".
        if (!enableRecommend(getContext()))
            return;
        new AppRecommendDialog(getActivityContext(), getFromType(), -10000087)
                .show();
    }

    private boolean enableRecommend(Context context) {
        // True for any host other than the main or partner app. initByVideoDetail, toggleUpvote
        // and both startUserDetail overloads branch on it.
        return !AppIdentity.isMainOrPartnerApp(context);
    }

}
