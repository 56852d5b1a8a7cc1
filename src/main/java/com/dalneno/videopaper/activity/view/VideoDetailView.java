/*
 * Renders the detail page for one video as an abstract RelativeLayout: the player, publisher info,
 * like, comment and share counters, a scrolling hot-comment ticker, a download/apply button and a
 * comment popup. Subclasses supply the DetailActionHandler presenter, the download presenter,
 * navigation and identity checks. The presenter reports back through the DetailViewCallback
 * methods, which update infoBean and the views. Construction inflates the layout and wires views.
 * initByVideoDetail must then bind a DownloadTask before onEnter, onLeave, onResume or onPause,
 * because nearly every path dereferences infoBean. Several static fields are shared by every
 * instance.
 */
package com.dalneno.videopaper.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalneno.corelib.advert.AdvertAction;
import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.solvelia.ad.AdvertSDKManager;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.Topic;
import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.config.UserOpManager;
import com.dalneno.corelib.common.DateDiff;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.event.EventListener;
import com.dalneno.corelib.monitor.PlayMonitor;
import com.dalneno.corelib.rv.ItemClickListener;
import com.dalneno.corelib.rv.ItemLongClickListener;
import com.dalneno.corelib.rv.LoadListener;
import com.dalneno.corelib.rv.LoadMoreListener;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.AppIdentity;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.corelib.util.StringUtils;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.util.flag.FlagStore;
import com.dalneno.corelib.util.image.ImageOptions;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.corelib.helper.LiveWallpaperUtils;
import com.dalneno.corelib.widget.FollowScribeGuideViewPersonCenter;
import com.dalneno.corelib.widget.LoadStateView;
import com.dalneno.corelib.widget.TaggedEditText;
import com.dalneno.corelib.widget.VideoDetailGuideView;
import com.dalneno.corelib.widget.dialog.ConfirmDialog;
import com.dalneno.corelib.widget.dialog.ListItemDialog;
import com.dalneno.corelib.widget.dialog.ProgressBarDialog;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.videopaper.activity.model.FollowState;
import com.dalneno.videopaper.activity.model.VideoItemInfo;
import com.dalneno.videopaper.activity.comment.CommentAdapter;
import com.dalneno.videopaper.activity.comment.CommentPopup;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.presenter.DetailViewCallback;
import com.dalneno.videopaper.cache.VideoCacheUtil;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoDetailViewEventListener;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click handler for its own controls, EventBus listener for sound, download and mask
 * events, and item handler for the more-options dialog. Each outcome is reported back through the
 * callback interface it implements.
 */
public abstract class VideoDetailView extends RelativeLayout implements View.OnClickListener, EventListener,
        ListItemDialog.OnItemClickListener, DetailViewCallback {
    /**
     * Request code sent with the follower picker in startSelectFollowers and matched in
     * onActivityResult. It is an instance field, but every instance holds the same value.
     */
    public final int REQUEST_CODE_COMMENT_SELECT_AT = 1000;
    public static boolean hasShowSettingTips;
    /**
     * Static, so one listener serves every detail view. onEnter and onClick forward to it only
     * when it is non-null.
     */
    private static VideoDetailViewEventListener mVideoDetailViewEventListener;
    protected VideoPlayerView viewVideoPlayer;
    ImageView tvClose;
    TextView tvShareStatistics;
    TextView tvUpvoteStatistics;
    TextView tvVideoPublisher;
    TextView tvTitleBarStub;
    ImageView ivUserIcon;
    ViewGroup ivUserIconRl;
    View ivFollow;
    ImageView ivSound;
    protected ImageView ivMore;
    ImageView ivUpvoteAnimated;
    ImageView ivUpvote;
    ShareDispatcher shareToolWrapper;
    ImageView ivShare;
    private LoadStateView commentLoadState;
    /**
     * Static flag shared by all instances. setVideoPlayThroughTab sets it to true, and this class
     * never sets it back to false. While it is true, initView and setTabToPause skip the
     * mobile-data prompt.
     */
    public static boolean isForcePlayVideo;

    ViewGroup upvoteRl;

    RelativeLayout ivShareRl;

    RelativeLayout ivDownloadRl;

    public static void setVideoDetailViewEventListener(VideoDetailViewEventListener videoDetailViewEventListener) {
        mVideoDetailViewEventListener = videoDetailViewEventListener;
    }

    ImageView ivDownload;
    /**
     * Created lazily by startCommentScroll and set to null by cancelCommentScroll. A cancelled
     * java.util.Timer cannot schedule new tasks, so it must be replaced rather than reused.
     */
    private Timer commentScrollTimer;
    /**
     * Stops startCommentScroll from scheduling a second task. The scroll handler also checks it,
     * so messages still queued after a cancel do nothing.
     */
    private boolean hasStartCommentScrollTimer;

    ListView commentContainer;
    public DownloadVideoStateButton btnDlState;
    RelativeLayout CommentStatisticsRl;
    private Context context;
    public ImageView commentAt;
    ImageView commentStaticIv;
    private TextView commentTotal;
    // 视频详情部分
    View videoDesContainer1;
    View videoDesContainer2;
    TextView videoDesCollapse;
    TextView videoDesFold;
    TextView videoTitle;
    TextView videoDes1;
    TextView videoDes2;
    RelativeLayout videoDetailBottomRl;
    LinearLayout videoDetailTopLL;

    // 课程信息部分
    ViewGroup courseInfoContainer;
    ImageView courseIcon;
    TextView courseTitle;
    TextView courseAuthor;
    TextView courseNumTv;
    TextView fansNumTv;
    TextView tvCommentStatistics;
    /**
     * Created in preparedCommentPopup. It stays null until the popup has been built once, and
     * several callbacks null-check it for that reason.
     */
    protected CommentAdapter commentAdapter;

    protected boolean hideVideoPlay = false;
    VideoDetailGuideView videoDetailGuideView;
    FollowScribeGuideViewPersonCenter followScribeGuideViewVideoDetail;

    /**
     * Static consent to download without Wi-Fi. Confirming the download dialog sets it to true and
     * cancelling sets it to false. While it is true, downloadAction goes straight to doDownload
     * for every instance.
     */
    private static boolean isShowWifiTip;
    /**
     * Assigned in init after initView has run, so it is still null during initView and during any
     * subclass hook called from there.
     */
    protected DetailActionHandler presenter;
    protected HashMap<String, String> userInfoMap = new HashMap<>();
    protected Comment replyComment;// 要回复的对象
    /**
     * Holds the comment permission data from onObtainAssociatedInfoFinished. onSendComment refuses
     * to send while it is null.
     */
    protected FollowState userFollowInfoBean;


    /**
     * Static id of the last video reported through onVideoChange. onEnter compares against it, so
     * re-entering the same video does not notify the listener again.
     */
    private static long lastVideResId;
    /**
     * Passed to the player's setSeekPosition on every onEnter that shows the player.
     */
    private int seekDuration = 0;

    private boolean isPublic = false;
    private boolean hasFollow = false;
    private boolean openCommentInAdvance = false;
    private int commentInputAction = 255;

    /**
     * Kept current by the popup's layout-change listener. It decides whether tapping a comment
     * hides the keyboard or opens it for a reply.
     */
    private boolean isSoftShowing = false; // 判断软键盘是否弹出
    LinearLayout bottomLL;
    /**
     * Set only by onObtainAssociatedInfoFinished. Until then toggleUpvote and toggleFollow return
     * without doing anything.
     */
    private boolean hasLoadInfoFinished = false;
    /**
     * The Handler binds to the looper of the thread that builds the view. It runs the delayed
     * star-effect toasts.
     */
    private Handler handler = new Handler();

    /**
     * Star list from onStarsListInfoLoadSuccess. Its size tells addStarEffectToast when to clear
     * the collected star names.
     */
    private List<VideoItemInfo> videoDetailList = new ArrayList<VideoItemInfo>();
    protected DownloadTask infoBean;

    /**
     * True between onPause and onResume. A video that finishes loading while this is true is
     * paused in onLoadVideoComplete.
     */
    private boolean isOnPause = false;
    private Context activityContext;
    /**
     * Star names gathered by onAddStarsEffectSuccess and joined into one toast by
     * addStarEffectToast.
     */
    private List<String> addStarsName = new ArrayList<String>();
    /**
     * Holds toast text that addStarEffectToast did not show. showStayEffectToast shows it later
     * and then empties it.
     */
    private String showStayEffectToastStr = "";
    /**
     * Set through setDataType. downloadAction passes it to doDownload, which uses it for the
     * button's prepare call and for the download path.
     */
    private int dataType = 0;
    /**
     * When it equals 15, onVideoRepeat never shows the default touch guide and goes to the double
     * guide instead.
     */
    private int fromType;
    /**
     * Toggled on each setHideView call. When it is true the top and bottom overlay layouts are
     * gone.
     */
    private boolean isHideView = false;

    /**
     * True while the user has paused playback or is held at the mobile-data prompt. initView
     * computes it, setTabToPause toggles it and onLeave resets it.
     */
    private boolean tabToPause = false;

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setSeekDuration(int seekDuration) {
        this.seekDuration = seekDuration;
    }

    /**
     * Every constructor calls init, which runs the overridable getLayoutId, createPlayerView,
     * createDownloadPresenter and createDetailItemPresenter. Java runs these before the subclass's
     * own field initialisers, so subclass fields are still at their defaults inside those hooks.
     */
    public VideoDetailView(Context context) {
        super(context);
        init();
    }

    public static void setIsShowWifiTip(boolean isWifi) {
        isShowWifiTip = isWifi;
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Context getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Context activityContext) {
        this.activityContext = activityContext;
    }

    public DownloadTask getInfoBean() {
        return infoBean;
    }

    public DetailActionHandler getPresenter() {
        return presenter;
    }

    public List<VideoItemInfo> getVideoDetailList() {
        return videoDetailList;
    }

    public DownloadVideoStateButton getBtnDlState(){
        return btnDlState;
    }

    /**
     * Called once, from init, while the view is being constructed. The returned handler receives
     * every user action from this view.
     */
    public abstract DetailActionHandler createDetailItemPresenter();

    private boolean isShowToastByPhone() {
        return isOnPause && Build.MODEL.equals("");
    }

    public abstract String getSessionId();

    /**
     * Called with an anchor flag. The overload below takes a Context and is the one the comment
     * popup uses for avatars and reply names.
     */
    public abstract void startUserDetail(long userId, boolean isAnchor);

    public abstract void startUserDetail(Context context, long userId);

    public abstract void startFollowerList();

    public abstract boolean isUGCVersion();

    /**
     * Called by checkShowWallpaperDiaLog once the wallpaper prompt is due, after
     * isShowWallpaperDialog has been set.
     */
    public abstract void startSetSystemVideoPaper(DownloadTask infoBean);

    /**
     * Decides which options showMoreFunction offers and whether showCommentFunction offers delete.
     */
    public abstract boolean hasLogin();

    public abstract boolean isSelfVideo(Context context, long owerId);

    /**
     * The ownership test behind the more menu, the delete option on comments and the visibility of
     * ivMore in initByVideoDetail.
     */
    public abstract boolean isSameUserId(long owerId);

    /**
     * Called from initView during construction. The result is handed straight to the download
     * button.
     */
    public abstract DownloadReceiverBase createDownloadPresenter();

    /**
     * Called by doDownload after the download record is saved and before the event_download_add
     * broadcast.
     */
    public abstract void doSomethingWhenDownload();

    public abstract void startTopic(String topicName, String topicId);

    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to take
     * effect.
     */
    public void setOpenCommentInAdvance(boolean openCommentInAdvance) {
        this.openCommentInAdvance = openCommentInAdvance;
    }

    public void setShareParams(ShareDispatcher shareParams) {
        shareToolWrapper = shareParams;
    }

    /**
     * showCommentPopup returns early if infoBean is still null. Opening comments in advance
     * therefore needs initByVideoDetail to have run before attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens to the sound switch while on the window, and shows a change it missed.
        EventBus.getInstance().addListener("event_sound_switcher_changed", this);
        isSoundOn(PreferenceHelper.getInstance(context).isSoundOn());
        if (openCommentInAdvance) {
            showCommentPopup();
        }
    }

    /**
     * Override hook called from initView during construction. The returned view fills
     * layout_video_player_container at full size.
     */
    public VideoPlayerView createPlayerView() {
        return new VideoPlayerView(getContext());
    }

    /**
     * Looks up views from the inflated layout, so getLayoutId must provide every id used here or
     * construction fails. Most clickable areas send clicks to onClick, which forwards only the ids
     * it recognises.
     */
    private void initView() {

        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        ivUserIconRl = (ViewGroup) this.findViewById(R.id.iv_user_icon_rl);
        ivUserIconRl.setOnClickListener(this);


        bottomLL = (LinearLayout) findViewById(R.id.layout_video_detail_bottom);


        ivMore = (ImageView) this.findViewById(R.id.iv_more);
        ivMore.setOnClickListener(this);

        ivFollow = this.findViewById(R.id.iv_follow);
        ivFollow.setOnClickListener(this);
        ivShare = (ImageView) this.findViewById(R.id.iv_share);
        tvShareStatistics = (TextView) this.findViewById(R.id.tv_share_statistics);
        ivShareRl = (RelativeLayout) this.findViewById(R.id.iv_share_rl);
        ivShareRl.setOnClickListener(this);

        ivDownload = (ImageView) this.findViewById(R.id.iv_download);
        ivDownloadRl = (RelativeLayout) this.findViewById(R.id.iv_download_rl);
        ivDownloadRl.setOnClickListener(this);
        commentStaticIv = (ImageView) this.findViewById(R.id.box_comment_statistics);
        ivUpvote = (ImageView) this.findViewById(R.id.box_upvote_statistics);
        ivSound = (ImageView) this.findViewById(R.id.iv_sound);
        ivSound.setOnClickListener(this);
        tvVideoPublisher = (TextView) this.findViewById(R.id.tv_video_publisher);

        // The player is created in code rather than inflated, so subclasses can swap it through
        // createPlayerView.
        viewVideoPlayer = createPlayerView();
        FrameLayout layoutVideoPlayerContainer = (FrameLayout) findViewById(R.id.layout_video_player_container);
        layoutVideoPlayerContainer.addView(viewVideoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivUpvoteAnimated = (ImageView) this.findViewById(R.id.iv_upvote_animated);

        tvCommentStatistics = (TextView) this.findViewById(R.id.tv_comment_statistics);
        CommentStatisticsRl = (RelativeLayout) this.findViewById(R.id.box_comment_statistics_rl);
        CommentStatisticsRl.setOnClickListener(this);
        upvoteRl = (ViewGroup) this.findViewById(R.id.box_upvote_statistics_rl);
        upvoteRl.setOnClickListener(this);
        tvUpvoteStatistics = (TextView) this.findViewById(R.id.tv_upvote_statistics);

        tvTitleBarStub = (TextView) this.findViewById(R.id.tv_title_bar_stub);

        btnDlState = (DownloadVideoStateButton) findViewById(R.id.btn_dl_state);

        // The download presenter is attached here. init adds the click and state-change listeners
        // afterwards.
        btnDlState.setPresenter(createDownloadPresenter());

        videoDetailTopLL = (LinearLayout) findViewById(R.id.layout_video_unit_detail_top);

        videoDetailBottomRl = (RelativeLayout) findViewById(R.id.layout_video_unit_detail_bottom_rl);

        followScribeGuideViewVideoDetail = (FollowScribeGuideViewPersonCenter) findViewById(R.id.FollowScribeGuideViewVideoDetail);

        videoDetailGuideView = (VideoDetailGuideView) this.findViewById(R.id.videodetailguideView);//引导蒙板

        commentContainer = (ListView) this.findViewById(R.id.view_video_comment_container);

        courseInfoContainer = (ViewGroup) this.findViewById(R.id.view_video_info_container);
        courseTitle = (TextView) this.findViewById(R.id.view_video_course_title);
        courseAuthor = (TextView) this.findViewById(R.id.view_video_course_author);
        courseIcon = (ImageView) this.findViewById(R.id.view_video_course_icon);

        fansNumTv = (TextView) this.findViewById(R.id.tv_video_publisher_fans);

        videoTitle = (TextView) this.findViewById(R.id.view_video_title);
        videoDes1 = (TextView) this.findViewById(R.id.view_video_detail1);
        videoDes2 = (TextView) this.findViewById(R.id.view_video_detail2);
        videoDesContainer1 = this.findViewById(R.id.view_video_detail_container1);
        videoDesContainer2 = this.findViewById(R.id.view_video_detail_container2);
        videoDesCollapse = (TextView) this.findViewById(R.id.view_video_detail_collapse);
        videoDesFold = (TextView) this.findViewById(R.id.view_video_detail_fold);

        tvClose = (ImageView) this.findViewById(R.id.iv_close);
        tvClose.setOnClickListener(this);
        videoDesCollapse.setOnClickListener(this);
        videoDesFold.setOnClickListener(this);

        // Hides the guide overlay and turns off its drawing until showTouchGuide enables it.
        setTouchGuideShow(false);
        findViewById(R.id.goBack).setOnClickListener(this);
        courseNumTv = (TextView) findViewById(R.id.view_video_shop_container);
        courseNumTv.setOnClickListener(this);
        findViewById(R.id.view_video_course_detail).setOnClickListener(this);

        // Initial pause state. It is true only when the mobile-data tip is enabled, the device is
        // not on Wi-Fi and isForcePlayVideo is false. For example, with the tip enabled on mobile
        // data and no earlier consent, tabToPause starts as true.
        boolean isWifi = AndroidVersion.isWifi(getContext());
        if (!PreferenceHelper.getInstance(getContext()).isMobileDataTipEnabled()) {
            tabToPause = false;
        }else {
            if (isWifi) {
                tabToPause = false;
            } else {
                if (isForcePlayVideo) {
                    tabToPause = false;
                } else {
                    tabToPause = true;
                }
            }
        }
    }
    public boolean isTabToPause() {
        return tabToPause;
    }

    /**
     * Remembers that the top layout was hidden on purpose, so setHideView keeps it gone when the
     * overlays come back.
     */
    private boolean hiddenTopLayout = false;
    /**
     * Hides only the top layout and records that in hiddenTopLayout.
     */
    public void setHiddenTopAndBottomMargin() {
        hiddenTopLayout = true;
        videoDetailTopLL.setVisibility(GONE);
    }

    /**
     * Set by startSelectFollowers when a reply target exists. The layout listener consumes it on
     * the next keyboard close, so replyComment survives that one close.
     */
    private boolean isClickAtWhenReply = false;//是否点击了回复列表中的at
    /**
     * Stops the wallpaper prompt from firing twice. downloadAction and checkShowWallpaperDiaLog
     * set it, and onLeave clears it.
     */
    private boolean isShowWallpaperDialog = false;

    /**
     * onFinishSetVideoDelete invokes it, and only after a successful delete.
     */
    public interface DeleteCallback {
        void onDeleteSuccess();

    }

    private DeleteCallback callback;

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the options dialog from login state and ownership. Logged-out users get report. The
     * owner gets set-private or set-public, chosen by isPublic, plus delete. Others get report,
     * with follow added in front when hasFollow is false. onItemClick later matches the chosen
     * entry by its displayed text, so the strings here and there must stay the same resources.
     */
    protected void showMoreFunction() {
        String[] item;
        if (!hasLogin()) {//没有登录，显示举报
            item = new String[]{getContext().getResources().getString(R.string.video_detail_report)};
        } else if (isSameUserId(infoBean.userId)) {
            if (isPublic) {
                item = new String[]{getContext().getResources().getString(R.string.video_detail_set_private), getContext().getResources().getString(R.string.video_detail_delete)};
            } else {
                item = new String[]{getContext().getResources().getString(R.string.video_detail_set_public), getContext().getResources().getString(R.string.video_detail_delete)};
            }
        } else {
            if (hasFollow) {
                item = new String[]{getContext().getResources().getString(R.string.video_detail_report)};
            } else {
                item = new String[]{getContext().getResources().getString(R.string.video_detail_follow), getContext().getResources().getString(R.string.video_detail_report)};
            }
        }
        // Prefers activityContext as the dialog's context and falls back to the view's own
        // context.
        ListItemDialog dialog = new ListItemDialog((activityContext == null ? getContext() : activityContext), item, this, true);
        dialog.show();
    }

    /**
     * Offers delete when the logged-in user wrote the comment or owns the video, and report in
     * every other case. The choice is matched by text in the inline listener.
     */
    private void showCommentFunction(final Comment comment) {
        if (comment == null) {
            return;
        }
        String[] item;
        if (hasLogin()) {
            if (isSameUserId(comment.userId) || isSameUserId(infoBean.userId)) {
                item = new String[]{getContext().getResources().getString(R.string.video_detail_delete)};
            } else {
                item = new String[]{getContext().getResources().getString(R.string.video_detail_report)};
            }
        } else {
            item = new String[]{getContext().getResources().getString(R.string.video_detail_report)};
        }
        ListItemDialog dialog = new ListItemDialog((activityContext == null ? getContext() : activityContext), item, new ListItemDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String itemText) {
                if (getContext().getResources().getString(R.string.video_detail_report).equals(itemText)) {
                    ReportConfig.recordEvent(getContext(), 11001010, "report");
                    ReportConfig.recordEvent(getContext(), 20001012, "");
                    presenter.reportComment(comment.commentId);
                } else if (getContext().getResources().getString(R.string.video_detail_delete).equals(itemText)) {
                    ReportConfig.recordEvent(getContext(), 11001010, "del");

                    // The presenter takes the video id as a string, made by concatenating resId
                    // with an empty string.
                    String publishId = infoBean.resId + "";
                    presenter.deleteComment(publishId, comment.commentId);
                }
            }
        }, true);
        dialog.show();
    }

    /**
     * Toggles pause and resume. If the mobile-data tip is enabled and the device is neither on
     * Wi-Fi nor already allowed, no toggle happens; a confirm dialog appears instead. Confirming
     * clears tabToPause and resumes playback, which also sets isForcePlayVideo. Cancelling leaves
     * the state as it was.
     */
    public void setTabToPause() {
        boolean isWifi = AndroidVersion.isWifi(getContext());
        if (PreferenceHelper.getInstance(getContext()).isMobileDataTipEnabled()) {
            if (isForcePlayVideo || isWifi) {
                tabToPause = !tabToPause;
                if (tabToPause) {
                    pauseVideoPlay();
                } else {
                    resumeVideoPlay();
                }
            } else {
                ReportConfig.recordEvent(getContext(), 25000905, "");
                // getActivity returns getContext, so activityContext is used here only when that
                // returns null.
                ConfirmDialog flowTipDialog = new ConfirmDialog(
                        (getActivity() == null ? activityContext : getActivity()),
                        getContext().getString(R.string
                                .video_detail_donsum_flow_dialog), null,
                        getContext().getString(R.string
                                .video_detail_circle_play_dialog_cancle),
                        getContext().getString(R.string
                                .video_detail_donsum_flow_dialog_submit));
                flowTipDialog.show();
                flowTipDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        ReportConfig.recordEvent(getContext(), 25000905, "");
                        tabToPause = false;
                        resumeVideoPlay();
                    }

                    @Override
                    public void onCancel(View view) {
                        ReportConfig.recordEvent(getContext(), 25000905, "");
                    }
                });
            }
        } else {
            tabToPause = !tabToPause;
            if (tabToPause) {
                pauseVideoPlay();
            } else {
                resumeVideoPlay();
            }
        }

    }

    /**
     * Pauses the player, hides the bottom bar and stops the comment ticker together.
     * resumeVideoPlay reverses all three, keeping them in step.
     */
    private void pauseVideoPlay() {
        viewVideoPlayer.pauseCurrentPlay();
        bottomLL.setVisibility(INVISIBLE);
        cancelCommentScroll();
    }

    private void resumeVideoPlay() {
        setVideoPlayThroughTab();
        bottomLL.setVisibility(VISIBLE);
        startCommentScroll(infoBean);
    }
    /**
     * Sets the static force flag so later views skip the data prompt. It starts playback if the
     * player has never started, otherwise it resumes it.
     */
    private void setVideoPlayThroughTab() {
        isForcePlayVideo = true;
        if (!viewVideoPlayer.hasStarPlayVideo) {
            viewVideoPlayer.startCurrentPlay();
        } else {
            viewVideoPlayer.resumeCurrentPlay();
        }
    }

    /**
     * Alternates between hiding both overlay layouts and showing them again. When showing, the top
     * layout stays gone if setHiddenTopAndBottomMargin was called.
     */
    public void setHideView() {
        isHideView = !isHideView;
        if (isHideView) {
            videoDetailBottomRl.setVisibility(GONE);
            videoDetailTopLL.setVisibility(GONE);
        }else {
            videoDetailBottomRl.setVisibility(VISIBLE);
            if (hiddenTopLayout) {
                videoDetailTopLL.setVisibility(GONE);
            } else {
                videoDetailTopLL.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Override hook used by init. A replacement layout must contain every id looked up in
     * initView.
     */
    public int getLayoutId() {
        return R.layout.layout_video_unit_detail;
    }

    /**
     * The order matters. The context is cached, the layout is inflated, views are bound, and only
     * then is the presenter created, so the presenter is null while initView runs.
     */
    public void init() {
        context = getContext();
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        initView();
        presenter = createDetailItemPresenter();

        // Button clicks go to downloadAction, and its boolean is returned to the button.
        DownloadVideoStateButton.OnDownloadStateClickListener clickListener = new DownloadVideoStateButton.OnDownloadStateClickListener() {
            @Override
            public boolean onStateClick(int state) {
                return downloadAction(state);
            }
        };
        btnDlState.setOnDownloadStateClickListener(clickListener);
        // update decides which state changes the button handles itself. It returns false for 8 and
        // 7 and true for 3 without changing the button. It shows -5 as state 7 and re-applies
        // state 4. Every other state returns false.
        btnDlState.setOnDownloadStateChangedListener(new DownloadVideoStateButton.OnDownloadStateChangedListener() {
            @Override
            public boolean onStateChanged(String identification, String filepath, int state) {
                Log.d("", "state:" + state);
                if (update(state)) {
                    return true;
                }
                return false;
            }

            private boolean update(int state) {
                if (state == 8 || state == 7) {
                    return false;
                }

                if (state == 3) {
                    return true;
                }

                if (state == -5) {
                    btnDlState.updateState(7);
                    return true;
                }

                if (state == 7) {
                    btnDlState.updateState(7);
                    return true;
                }
                if (state == 4) {
                    btnDlState.updateState(4);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Only the first task in the list is used. Its topics go to addTopics together with the shared
     * topic click listener.
     */
    @Override
    public void onVideoInfoLoadedSuccess(ArrayList<DownloadTask> info) {
        if (info != null) {
            if (info.size() > 0) {
                DownloadTask task = info.get(0);
                if (task != null) {
                    addTopics(task.topics, myOnClickListener);
                }
            }
        }
    }

    private void addTopics(List<Topic> topics, OnClickListener onclickListener) {
    }

    private List<String> topicPostions = new ArrayList<String>();

    /**
     * Expects each topic view to be a TextView showing the topic name and tagged with its id. A
     * view without a tag would throw on getTag().toString().
     */
    private OnClickListener myOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                String topicName = textView.getText().toString();
                String topicId = textView.getTag().toString();
                startTopic(topicName, topicId);
            }
        }
    };

    /**
     * Re-checks on regaining focus, so if the wallpaper package was installed while the window
     * lacked focus, the download area is hidden on return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (ivDownloadRl != null) {
                if (ivDownloadRl.getVisibility() == View.VISIBLE) {
                    if (PackageUtils.isInstalled(getContext(), AppConfig.VIDEO_PAPER_PACKAGE)) {
                        ivDownloadRl.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Binds a task to the view and stores it as infoBean, which later callbacks read. It first
     * makes the controls visible, then fills the counters, comments, course info, title and
     * publisher. Per-item visibility rules are applied last so they override those defaults.
     */
    public void initByVideoDetail(DownloadTask info, boolean isLoadVideo) {
        this.infoBean = info;
        bottomLL.setVisibility(VISIBLE);
        upvoteRl.setVisibility(VISIBLE);
        ivDownloadRl.setVisibility(VISIBLE);
        CommentStatisticsRl.setVisibility(VISIBLE);
        ivSound.setVisibility(VISIBLE);
        ivMore.setVisibility(VISIBLE);

        updateIsFollow(info);
        updateFansNum(info);
        updateShareNum(info);
        updateCommentNum(info);
        updateDigNum(info);
        updateCommentContainer(info);

        updateCourseInfoView(info);
        updateVideoTitleAndDes(info);
        // courseNum is shown as a string, made by concatenating it with an empty string.
        courseNumTv.setText("" + info.courseNum);
        addTopics(info.topics, myOnClickListener);
        if (TextUtils.isEmpty(info.publisherName)) {
            tvVideoPublisher.setVisibility(GONE);
        } else {
            tvVideoPublisher.setVisibility(VISIBLE);
            String name = info.publisherName;
            tvVideoPublisher.setText(name);
        }

        ImageLoader.getInstance().displayImage(info.userIconUrl, ivUserIcon, ImageOptions.USER_ICON);
        // A publicStatus of 1 marks the video as public. That decides whether showMoreFunction
        // offers set-private or set-public.
        onThisVideoPublic(info.publicStatus == 1);

        isSoundOn(PreferenceHelper.getInstance(context).isSoundOn());
        // isFirstLike is true only on the first bind, because initUpvoteState clears it. Later
        // binds still refresh the like count through updateDigNum but leave the like icon as it
        // is.
        initUpvoteState(isFirstLike);
        initFollowState();

        // 自己发布的视频 显示控制部件
        if (isSameUserId(info.userId)) {
            ivMore.setVisibility(VISIBLE);
        } else {
            ivMore.setVisibility(GONE);
        }

        if (isLoadVideo) {
            // 详情播放器设置
            viewVideoPlayer.setHandleTouch(false);
            viewVideoPlayer.setLooping(true);
            viewVideoPlayer.setMetadata(info, getSessionId());
            if (hideVideoPlay) {
                viewVideoPlayer.setVisibility(INVISIBLE);
                tvTitleBarStub.setVisibility(GONE);
            } else {
                viewVideoPlayer.setVisibility(VISIBLE);
                // On SDK 20 and below the title bar stub is gone; from SDK 21 it is visible.
                if (Build.VERSION.SDK_INT <= 20) {
                    tvTitleBarStub.setVisibility(GONE);
                } else {
                    tvTitleBarStub.setVisibility(VISIBLE);
                }
            }
            // App-ad items hide the like, comment and download areas. Other items show them again,
            // because views may be reused for different tasks.
            if (info.isAppAd()) {
                upvoteRl.setVisibility(INVISIBLE);
                upvoteRl.setVisibility(INVISIBLE);
                ivDownloadRl.setVisibility(View.INVISIBLE);
                CommentStatisticsRl.setVisibility(View.INVISIBLE);
            } else {
                upvoteRl.setVisibility(VISIBLE);
                upvoteRl.setVisibility(VISIBLE);
                CommentStatisticsRl.setVisibility(VISIBLE);
                ivDownloadRl.setVisibility(View.VISIBLE);
            }
            // Applied after the ad branch, so an installed wallpaper package hides the download
            // area even for non-ad items.
            if (PackageUtils.isInstalled(getContext(), AppConfig.VIDEO_PAPER_PACKAGE)) {
                ivDownloadRl.setVisibility(View.GONE);
            }
            // The publisher avatar is hidden for every ad item, whether or not it is an app ad.
            if (info.isAd()) {
                ivUserIconRl.setVisibility(INVISIBLE);
            } else {
                ivUserIconRl.setVisibility(VISIBLE);
            }
            initButtonState(getContext(), info, btnDlState);
        }
    }

    /**
     * Ads get state 9, which downloadAction sends to openAd. Other items derive the local file
     * path from resId and videoUrl through VideoParams, and the button inspects that path itself.
     */
    public void initButtonDlState(Context context, DownloadTask info) {
        if (info.isAd()) {
            btnDlState.setCurrentState(9, 0);
        } else {
            String localpath = VideoParams.buildFileName("" + info.resId, info.videoUrl);
            localpath = VideoParams.getLocalPath(localpath, "" + info.resId);
            btnDlState.initDownAction(localpath);
        }
    }

    /**
     * If the store holds a record for this resId and VideoCacheUtil finds a playable file, the
     * button gets state -6 and the onDownLoadedHdVideo hook runs. Otherwise the state is derived
     * from the local path. Any exception is only printed, which leaves the button unchanged.
     */
    public void initButtonState(Context context, DownloadTask info, DownloadVideoStateButton btnDlState) {
        if (info != null) {
            try {
                VideoInfo subscribeInfo = SqliteSubscribeStore.getInstance().findByVideoId("" + info.resId);
                if (subscribeInfo != null && VideoCacheUtil.hasPlayableFile("" + info.resId, subscribeInfo.videoTitle, info.videoUrl)) {
                    btnDlState.setCurrentState(-6, 0);
                    this.onDownLoadedHdVideo(info);
                } else {
                    initButtonDlState(context, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty hook for subclasses. It runs when initButtonState finds an already cached video.
     */
    public void onDownLoadedHdVideo(DownloadTask info) {

    }

    /**
     * Reports the ad when adInfo exists, and reports exposure when resId parses as an int. It then
     * opens the ad. App ads build an AdvertAction from the package, deep link and download URL,
     * and that branch reads infoBean.adInfo directly. Other ads use adOpener when one is set.
     */
    public void openAd() {
        if (infoBean.adInfo != null) {
            AdvertSDKManager.reportAdvertAndTrack(AppContextHolder.getContext(), infoBean.adInfo, "");
        }
        if (!TextUtils.isEmpty(infoBean.resId)) {
            try {
                ActionTracker.reportExposure(AppContextHolder.getContext(), 98030083, Integer.parseInt(infoBean.resId), 1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (infoBean.isAppAd()) {
            AdvertAction ad = new AdvertAction("intent.ad.open.app");
            ad.pkg = infoBean.adInfo.packageName;
            ad.intentUri = infoBean.adInfo.deepLinkUrl;
            ad.downloadUrl = infoBean.adInfo.downloadUrl;
            ad.setAdvertInfo(infoBean.adInfo);
            if (ad.isSupported()) {
                ad.handleClick();
            }
        } else {
            if (infoBean.adOpener != null) {
                infoBean.adOpener.setAdvertInfo(infoBean.adInfo);
                infoBean.adOpener.handleClick();
            }
        }
    }

    /**
     * Starts as true and is cleared by the first initUpvoteState call.
     */
    private boolean isFirstLike = true;


    /**
     * Routes a download-button click. State 9 opens the ad. States -6 and 3 apply the wallpaper,
     * or call showDialogBeforeApplyVideoPaper if the wallpaper package is missing. State 0 with a
     * downloading label, and state 4, pause the download. Anything else downloads, straight away
     * on Wi-Fi or with prior consent, or after a confirm dialog. Every path returns true except
     * the doDownload one.
     */
    private boolean downloadAction(int downState) {
        if (9 == downState) {
            openAd();
            return true;
        }
        if (downState == -6 || downState == 3) {
            if (!PackageUtils.isInstalled(getContext(), AppConfig.VIDEO_PAPER_PACKAGE)) {
                showDialogBeforeApplyVideoPaper();
            } else {
                try {
                    // A resId that is not a number throws inside the try. The exception is printed
                    // and the subscribe call below still runs.
                    applyWallpaperCvAnalysis(Integer.valueOf(infoBean.resId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set before subscribing so that checkSetSystemWallpaper on the next onEnter does
                // not prompt again while this page stays active.
                isShowWallpaperDialog = true;
                presenter.subscribe(getContext(), this, infoBean);
            }
            return true;
        }
        if (downState == 0 && btnDlState.checkIsDowningStr(getContext())) {
            btnDlState.pauseDownload();
            return true;
        }
        if (downState == 4) {
            btnDlState.pauseDownload();
            return true;
        }

        if (AndroidVersion.isWifi(getContext()) || isShowWifiTip) {
            return doDownload(infoBean, dataType);
        }

        try {
            // Prefers the parent activity from the SDK manager and falls back to activityContext
            // when that is null.
            Context context = VideoPaperSdkManager.getInstance().getParentActivity();
            if (context == null) {
                context = activityContext;
            }
            ConfirmDialog dialog = new ConfirmDialog(context,
                    getContext().getResources().getString(R.string.video_detail_download_tip),
                    null,
                    getContext().getResources().getString(R.string
                            .video_detail_circle_play_dialog_not),
                    getContext().getResources().getString(R.string
                            .video_detail_circle_play_dialog_putin));
            dialog.show();
            dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onConfirm(View view) {
                    // Confirming records consent and clicks the button again. That re-enters
                    // downloadAction, which now takes the doDownload branch.
                    isShowWifiTip = true;
                    btnDlState.performClick();
                }

                @Override
                public void onCancel(View view) {
                    isShowWifiTip = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the dialog cannot be created, consent is assumed and the click is repeated, so
            // the download still starts.
            isShowWifiTip = true;
            btnDlState.performClick();
        }
        return true;
    }

    /**
     * Empty hooks for subclasses. The first is called when applying a finished video while the
     * wallpaper package is not installed.
     */
    public void showDialogBeforeApplyVideoPaper() {
    }

    public void showDialogForDownloadVideoPaper() {
    }

    /**
     * A resId of 0 is replaced before reporting. The ad type and code come from the shared
     * AdIdResolver values.
     */
    private void applyWallpaperCvAnalysis(int resId) {
        if (resId == 0) {
            resId = 100;//resId为0时直接写100
        }

        ActionTracker.reportClickDetail(AppContextHolder.getContext(),
                AdIdResolver.adTypeMain, AdIdResolver.adCodeSecond, resId, 21);
    }

    /**
     * The order matters. It records the click, prepares the button with the bean and dataType, and
     * builds the download path from resId, videoUrl and dataType. It then has the button monitor
     * that path, saves the store record, runs the subclass hook and broadcasts event_download_add.
     * It returns false whether or not an exception occurred, and exceptions are only printed.
     */
    public boolean doDownload(DownloadTask bean, int dataType) {
        try {
            //点击下载
            ReportConfig.recordCount(getContext(), 23080003);
            UserOpManager.recordOperation("");

            btnDlState.prepare(bean, dataType);

            String videoId = bean.resId + "";
            String localpath = VideoParams.buildFileName("" + videoId, bean.videoUrl);
            localpath = VideoParams.getDownloadPath(localpath, videoId, dataType);
            btnDlState.monitorNewDownload(localpath);

            saveDownInfo();

            doSomethingWhenDownload();
            EventBus.getInstance().sendEvent("event_download_add", (Bundle) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the record that initButtonState and checkSetSystemWallpaper later look up by resId. A
     * failure is only printed.
     */
    public void saveDownInfo() {
        try {
            String vid = "" + infoBean.resId;
            String uid = "" + infoBean.userId;
            VideoInfo subscribeInfo = VideoInfo.create(vid, uid, infoBean.iconUrl, infoBean.videoUrl, infoBean.title, infoBean.description, infoBean.identifier, infoBean.extra);

            SqliteSubscribeStore.getInstance().insertIfAbsent(subscribeInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Only ever hides the follow button. refreshFollowState is the method that shows it again.
     */
    private void initFollowState() {
        if (isSelfVideo(getContext(), infoBean.userId)) {
            ivFollow.setVisibility(GONE);
        }
    }

    /**
     * Clears isFirstLike before checking the argument. The count and icon are redrawn from
     * infoBean only when the argument is true.
     */
    private void initUpvoteState(boolean hasLoadInfo) {
        isFirstLike = false;
        if (hasLoadInfo) {
            updateDigNum(infoBean);
            onUpdateUpvoteStatus(infoBean.isLiked);
        }
    }

    /**
     * Runs every time this page becomes current. It notifies the listener of a video change, sets
     * up the player and its listeners, and asks the presenter for user, association and star data.
     * It also refreshes the button and the wallpaper prompt, reloads open comments, registers
     * download and mask events and starts the ticker. infoBean must be bound, and resId must parse
     * as a long.
     */
    public void onEnter() {
        if (mVideoDetailViewEventListener != null) {
            // Long.valueOf throws on a non-numeric resId, so this check already needs a numeric
            // id.
            if (lastVideResId != Long.valueOf(infoBean.resId)) {
                lastVideResId = Long.valueOf(infoBean.resId);
                mVideoDetailViewEventListener.onVideoChange(lastVideResId);
            }
        }
        updateVideoTitleAndDes(infoBean);
        if (viewVideoPlayer != null) {
            if (hideVideoPlay) {
                viewVideoPlayer.setVisibility(INVISIBLE);
            } else {
                viewVideoPlayer.setVisibility(VISIBLE);
                viewVideoPlayer.setSeekPosition(seekDuration);
                // A tap on the player goes to setTabToPause, which may show the mobile-data dialog
                // instead of toggling playback.
                viewVideoPlayer.setOnClickPlayListener(new VideoPlayerView.OnClickPlayListener() {
                    @Override
                    public void onPlayClick(boolean isPalying) {
                        setTabToPause();
                    }
                });
                viewVideoPlayer.onEnterPage();
            }
        }
        viewVideoPlayer.setOnLoadListener(new VideoPlayerView.OnLoadListener() {
            // Guides are shown once each. On the first repeat the default touch guide appears,
            // unless fromType is 15. On a later repeat, or at once when fromType is 15, the double
            // guide appears. After that both preference flags are set and nothing more is shown.
            @Override
            public void onVideoRepeat() {
                Log.e("======","======viewVideoPlayer-onVideoRepeat");
                boolean isVideoDisplayed = PreferenceHelper.getInstance(getContext()).isTouchGuideShown();
                boolean isGuideDisplayed = PreferenceHelper.getInstance(getContext()).isDoubleGuideShown();
                if (!isVideoDisplayed && fromType != 15) {
                    PreferenceHelper.getInstance(getContext()).setTouchGuideShown(true);
                    showTouchGuide(VideoDetailGuideView.GUIDE_SHOW_TYPE_DEFAULT);
                } else if (!isGuideDisplayed) {
                    PreferenceHelper.getInstance(getContext()).setDoubleGuideShown(true);
                    showTouchGuide(VideoDetailGuideView.GUIDE_SHOW_TYPE_DOUBLE);
                }

                if (infoBean != null) {
                    try {
                        ActionTracker.reportPageViewDetail(
                                getContext(),
                                98020001,
                                98020024,
                                Integer.parseInt(infoBean.resId),
                                21);
                        // The second page-view report is sent only when both shared AdIdResolver
                        // values are non-zero.
                        if (AdIdResolver.adTypeMain != 0 && AdIdResolver.adCodeFirst != 0) {
                            ActionTracker.reportPageViewDetail(
                                    getContext(),
                                    AdIdResolver.adTypeMain,
                                    AdIdResolver.adCodeFirst,
                                    Integer.parseInt(getInfoBean().resId),
                                    21);
                        }
                        PlayMonitor.record("");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                ReportConfig.recordCount(context, 23180007);
            }

            // A load that completes while the page is paused pauses the shared player manager, so
            // hidden pages do not play. Otherwise the stored play count goes up by one.
            @Override
            public void onLoadVideoComplete() {
                if (isOnPause) {
                    VideoPlayerManager.getInstance().pause();
                } else {
                    int count = PreferenceHelper.getInstance(context).getPlayCount();
                    PreferenceHelper.getInstance(context).setPlayCount(count + 1);
                    if (infoBean != null) {
                        ReportConfig.recordCount(context, 23180006);
                        ReportConfig.recordCount(context, 23180007);
                    }
                }
            }

            @Override
            public void onLoadVideoDegree(int videoId, int current) {

            }
        });

        presenter.loadUserIdentifier(Long.parseLong(infoBean.resId), infoBean.userId);
        presenter.loadAssociatedInfo(Long.parseLong(infoBean.resId), infoBean.userId);
        presenter.loadStarsList(Long.parseLong(infoBean.resId));
        // The full video info is requested only when the bound task lacks it.
        if (!infoBean.hasVideoInfo) {
            presenter.loadVideoInfo(Long.parseLong(infoBean.resId));
        }

        initButtonState(getContext(), infoBean, btnDlState);
        checkSetSystemWallpaper(infoBean);

        // When the comment popup is already open on re-entry, the first page is reloaded with the
        // adapter's previous parameters.
        if (commentPopup != null && commentPopup.isShowing()) {
            if (commentAdapter != null) {
                commentAdapter.loadFirstPage(commentAdapter.getLastParams());
            }
        }

        if (ivUpvoteAnimated != null) {
            ivUpvoteAnimated.clearAnimation();
            ivUpvoteAnimated.setVisibility(INVISIBLE);
        }

        // Registered on each enter. onLeave and onDetachedFromWindow remove them by event name,
        // while the sound listener is removed by passing this instance.
        EventBus.getInstance().addListener("event_download_progress", this);
        EventBus.getInstance().addListener("event_download_finish", this);
        EventBus.getInstance().addListener("event_add_mask_progress", this);
        EventBus.getInstance().addListener("event_add_mask_finish", this);
        EventBus.getInstance().addListener("event_cancel_mask", this);
        // Reset on each enter. event_cancel_mask sets it back to true.
        isSaveDialogDismissed = false;
        startCommentScroll(infoBean);
        bottomLL.setVisibility(VISIBLE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (-1 == resultCode) {
            if (REQUEST_CODE_COMMENT_SELECT_AT == requestCode) {
                if (data == null) {
                    return;
                }
                String strId = data.getStringExtra("user_id");
                String userName = data.getStringExtra("user_name");
                if (TextUtils.isEmpty(strId) || TextUtils.isEmpty(userName)) {
                    return;
                }
                if (commentPopup == null || !commentPopup.isShowing()) {
                    return;
                }
                userInfoMap.put("@" + strId, "@" + userName);
                int index = commentEditInput.getSelectionStart();
                Editable editable = commentEditInput.getText();
                editable.insert(index, "@" + userName + " ");
            }
        }
    }

    /**
     * Undoes onEnter. It clears the pause and wallpaper flags, leaves the player page, hides the
     * guide and like animation, reports and flushes operations, drops the download and mask
     * listeners and stops the ticker.
     */
    public void onLeave() {
        tabToPause = false;
        isShowWallpaperDialog = false;
        if (viewVideoPlayer != null) {
            viewVideoPlayer.onLeavePage();
        }
        if (videoDetailGuideView != null && videoDetailGuideView.getVisibility() == VISIBLE) {
            setTouchGuideShow(false);
        }

        if (ivUpvoteAnimated != null) {
            ivUpvoteAnimated.clearAnimation();
            ivUpvoteAnimated.setVisibility(INVISIBLE);
        }

        ActionTracker.reportClick(AppContextHolder.getContext(), 98030013);
        UserOpManager.flushOperations();

        EventBus.getInstance().removeListeners("event_download_progress");
        EventBus.getInstance().removeListeners("event_download_finish");
        EventBus.getInstance().removeListeners("event_add_mask_progress");
        EventBus.getInstance().removeListeners("event_add_mask_finish");
        EventBus.getInstance().removeListeners("event_cancel_mask");

        cancelCommentScroll();
    }

    /**
     * Removes the sound listener added in onAttachedToWindow and clears the download and mask
     * listeners again, in case onLeave was never called.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getInstance().removeListener("event_sound_switcher_changed", this);
        EventBus.getInstance().removeListeners("event_download_progress");
        EventBus.getInstance().removeListeners("event_download_finish");
        EventBus.getInstance().removeListeners("event_add_mask_progress");
        EventBus.getInstance().removeListeners("event_add_mask_finish");
        EventBus.getInstance().removeListeners("event_cancel_mask");
    }

    /**
     * Matches the chosen option by its text. Set-private, set-public and delete broadcast the new
     * status, with statusType 6, 1 or -1, straight after asking the presenter and before any
     * result callback arrives.
     */
    @Override
    public void onItemClick(int position, String itemText) {
        if (getResources().getString(R.string.video_detail_report).equals(itemText)) {
            presenter.reportVideo(Long.parseLong(infoBean.resId));
        } else if (getResources().getString(R.string.video_detail_follow).equals(itemText)) {
            presenter.followUser(infoBean.userId + "");
        } else if (getResources().getString(R.string.video_detail_set_private).equals(itemText)) {
            presenter.setVideoPrivate(infoBean.resId + "");

            Bundle bundle = new Bundle();
            bundle.putLong("videoId", Long.parseLong(infoBean.resId));
            bundle.putInt("statusType", 6);
            EventBus.getInstance().sendEvent("event_set_video_status", bundle);
            EventBus.getInstance().sendEvent("event_selvideo_change", bundle);
        } else if (getResources().getString(R.string.video_detail_set_public).equals(itemText)) {
            presenter.setVideoPublic(infoBean.resId + "");

            Bundle bundle = new Bundle();
            bundle.putLong("videoId", Long.parseLong(infoBean.resId));
            bundle.putInt("statusType", 1);
            EventBus.getInstance().sendEvent("event_set_video_status", bundle);
            EventBus.getInstance().sendEvent("event_selvideo_change", bundle);
        } else if (getResources().getString(R.string.video_detail_delete).equals(itemText)) {
            presenter.deleteVideo(infoBean.resId + "");

            Bundle bundle = new Bundle();
            bundle.putLong("videoId", Long.parseLong(infoBean.resId));
            bundle.putInt("statusType", -1);
            EventBus.getInstance().sendEvent("event_set_video_status", bundle);
            EventBus.getInstance().sendEvent("event_selvideo_change", bundle);
        }
    }

    @Override
    public void onNotFollowThisUser() {
    }

    @Override
    public void onFollowThisUser(boolean isfriends) {
    }

    @Override
    public void onUpdateUserIdentifier(boolean isFollow, boolean isfriends) {
    }

    /**
     * The count is clamped at zero, so a repeated unlike cannot make it negative.
     * initUpvoteState(true) then redraws the count and icon.
     */
    @Override
    public void onUnUpvoteEnd() {
        infoBean.isLiked = false;
        infoBean.likeCount -= 1;
        if (infoBean.likeCount < 0) {
            infoBean.likeCount = 0;
        }
        initUpvoteState(true);
    }

    /**
     * The like animation plays only when the presenter reports hasUpvote.
     */
    @Override
    public void onUpvoteEnd(boolean hasUpvote) {
        infoBean.isLiked = true;
        infoBean.likeCount += 1;
        initUpvoteState(true);
        if (hasUpvote) {
            showUpvoteAnimation();
        }
    }

    /**
     * Changes the comment object in place and lets the adapter rebind. commentAdapter must exist,
     * which is the case once the popup has been built.
     */
    @Override
    public void onUnUpvoteCommentEnd(Comment comment) {
        if (comment == null) {
            return;
        }
        comment.isLiked = false;
        comment.likeCount -= 1;
        if (comment.likeCount < 0) {
            comment.likeCount = 0;
        }
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpvoteCommentEnd(Comment comment) {
        if (comment == null) {
            return;
        }
        comment.isLiked = true;
        comment.likeCount += 1;
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the icon and also writes the flag back into infoBean. toggleUpvote reads that flag to
     * choose between like and unlike.
     */
    @Override
    public void onUpdateUpvoteStatus(boolean hasLike) {
        if (hasLike) {
            ReportConfig.recordEvent(getContext(), 20001012, "");
            ivUpvote.setImageDrawable(getResources().getDrawable(R.drawable.view_video_like_selected));
            infoBean.isLiked = true;
        } else {
            ivUpvote.setImageDrawable(getResources().getDrawable(R.drawable.view_video_like_unselect));
            infoBean.isLiked = false;
        }
    }

    @Override
    public void onThisVideoPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * isPublic follows the outcome. Success marks the video public and failure marks it private.
     */
    @Override
    public void onFinishSetVideoPublic(boolean isSucc) {
        if (isSucc) {
            onThisVideoPublic(true);

            ToastUtils.showToastRes(R.string.video_detail_set_public_suc);
        } else {
            onThisVideoPublic(false);
            ToastUtils.showToastRes(R.string.video_detail_set_public_fail);
        }
    }

    /**
     * Mirrors the method above. Success marks the video private and failure marks it public.
     */
    @Override
    public void onFinishSetVideoPrivate(boolean isSucc) {
        if (isSucc) {
            onThisVideoPublic(false);

            ToastUtils.showToastRes(R.string.video_detail_set_private_suc);
        } else {
            onThisVideoPublic(true);
            ToastUtils.showToastRes(R.string.video_detail_set_private_fail);
        }
    }

    @Override
    public void onFinishSetVideoDelete(boolean isSucc) {
        if (isSucc) {
            if (callback != null) {
                callback.onDeleteSuccess();
            }
        } else {
            ToastUtils.showToastRes(R.string.video_detail_set_delete_fail);
        }
    }

    @Override
    public void isSoundOn(boolean isOn) {
        if (isOn) {
            ivSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_on_white));
        } else {
            ivSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_off_white));
        }
    }

    /**
     * Only positions 1, 2 and 3 trigger a reload of the first comment page with the adapter's last
     * parameters.
     */
    @Override
    public void onUpdateCommentCompleted(int commentpostion) {
        if (commentpostion == 1 || commentpostion == 2 || commentpostion == 3) {
            if (commentAdapter != null) {
                commentAdapter.loadFirstPage(commentAdapter.getLastParams());
            }
        }
    }

    @Override
    public void onUpdateCommentError(int commentpostion, int errorpos, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils.showToast(msg);
    }

    /**
     * A null result still marks loading as finished, which enables like and follow, but keeps any
     * earlier follow data.
     */
    @Override
    public void onObtainAssociatedInfoFinished(FollowState topicListInfo) {
        hasLoadInfoFinished = true;
        if (topicListInfo != null) {
            this.userFollowInfoBean = topicListInfo;
        }
    }

    @Override
    public void onSaveToLocal(DownloadTask info) {
    }

    @Override
    public void onSaveToLocalDLStateChanged(int state, int progress, String identification, String filePath) {
    }

    /**
     * With a quantity of 1, the toast shows the total at once. Otherwise the star name is queued
     * and a toast is posted after refreshTime ms, or after 500 ms when refresh is false. Each
     * posted toast joins all names queued when it runs. For example, names A and B arriving within
     * 500 ms can both appear in the first toast as "A B ".
     */
    @Override
    public void onAddStarsEffectSuccess(String starsName, final int starsTotalNum, int quantity, boolean refresh, int refreshTime) {
        if (starsTotalNum > 0) {
            if (quantity == 1) {
                ToastUtils.showToast(getContext().getString(R.string.stars_effect_up, "" + starsTotalNum));
            } else {
                if (!TextUtils.isEmpty(starsName)) {
                    if (refresh) {
                        addStarsName.add(starsName);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addStarEffectToast(starsTotalNum);
                            }
                        }, refreshTime);
                    } else {
                        addStarsName.add(starsName);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addStarEffectToast(starsTotalNum);
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Joins the queued names with a trailing space after each. When isShowToastByPhone() returns
     * true, the text is kept for showStayEffectToast instead of being shown.
     */
    private void addStarEffectToast(int quantity) {
        String starsNameAll = "";
        if (addStarsName != null && addStarsName.size() > 0) {
            for (int i = 0; i < addStarsName.size(); i++) {
                starsNameAll = starsNameAll + addStarsName.get(i) + " ";
            }
        }

        if (!TextUtils.isEmpty(starsNameAll)) {
            showStayEffectToastStr = getContext().getString(R.string.stars_list_name_and_effect, starsNameAll, "" + (quantity));
            if (!isShowToastByPhone()) {
                ToastUtils.showToast(showStayEffectToastStr);
                showStayEffectToastStr = "";
            }
        }

        // The queue is cleared only when its size equals the star list size. For example, with
        // three stars loaded, names keep accumulating until the third one arrives.
        if (addStarsName != null && addStarsName.size() == videoDetailList.size()) {
            addStarsName.clear();
        }
    }

    /**
     * An empty or null result keeps the previous list.
     */
    public void onStarsListInfoLoadSuccess(ArrayList<VideoItemInfo> data) {//明星头像列表加载成功
        if (data != null && data.size() > 0) {
            videoDetailList.clear();
            videoDetailList.addAll(data);
        }
    }

    public void onStarsListInfoLoadFail() {//明星头像加载失败
    }

    /**
     * 点赞动画
     */
    private void showUpvoteAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_upvote);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                ivUpvoteAnimated.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ivUpvoteAnimated.setVisibility(INVISIBLE);
            }
        });
        ivUpvoteAnimated.startAnimation(animation);
    }

    /**
     * 右侧部件动画
     */
    private void showRightPartAnimation(ImageView img) {
        try {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_video_detail_right);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            img.startAnimation(anim);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * onEnter already starts the ticker. The second startCommentScroll call does nothing while the
     * started flag is set.
     */
    public void onResume() {
        isOnPause = false;
        onEnter();
        startCommentScroll(infoBean);
    }

    /**
     * Does nothing before the association info has loaded or while there is no network. If the
     * video is already liked and withAnim is true, only the animation plays and no request is
     * sent. Otherwise a liked video is unliked and an unliked one is liked.
     */
    public void toggleUpvote(boolean withAnim) {
        if (!hasLoadInfoFinished || !AndroidVersion.isNetworkAvailable(getContext())) {
            return;
        }
        if (infoBean.isLiked && withAnim) {
            showUpvoteAnimation();
        } else {
            if (infoBean.isLiked) {
                presenter.cancelUpvoteVideo(infoBean.resId + "");
            } else {
                presenter.upvoteVideo(infoBean.resId + "", withAnim);
            }
        }
    }

    /**
     * Waits for the association info. When hasFollow is true it opens the follower list instead of
     * sending another follow request.
     */
    public void toggleFollow() {
        if (!hasLoadInfoFinished) {
            return;
        }
        if (hasFollow) {
            startFollowerList();
        } else {
            presenter.followUser(infoBean.userId + "");
        }
    }

    private CommentPopup commentPopup;

    /**
     * Builds the popup on first use. It then clears the adapter, loads the first page for this
     * resId and shows the popup at the bottom of the parent, which must be a View.
     */
    protected void showCommentPopup() {
        if (infoBean == null) {
            return;
        }
        if (commentPopup == null) {
            preparedCommentPopup();
        }

        ReportConfig.recordEvent(getContext(), 11001010, "open");

        // 初始化评论
        if (commentAdapter != null) {
            commentAdapter.resetItems();
            commentAdapter.notifyDataSetChanged();
            Bundle params = new Bundle();
            params.putString("resId", infoBean.resId + "");
            commentAdapter.loadFirstPage(params);
        }

        commentPopup.showAtLocation((View) getParent(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Refuses when 10 or more mentions are already held. It launches the follower list by class
     * name with open_type 2, but only when activityContext is an Activity. The picked user comes
     * back through onActivityResult.
     */
    public void startSelectFollowers() {
        if (userInfoMap != null && userInfoMap.size() >= 10) {
            ToastUtils.showToastRes(R.string.detail_comment_at_user_exceed);
            return;
        }
        if (null != replyComment) {// 回复时点击@，收起键盘后保留回复对象
            isClickAtWhenReply = true;
        }
        Intent it = new Intent();
        it.setClassName(getContext().getPackageName(), "com.dalneno.videopaper.personalcenter.FollowerListActivity");
        it.putExtra("open_type", 2);
        if (activityContext != null && activityContext instanceof Activity) {
            ((Activity) activityContext).startActivityForResult(it, REQUEST_CODE_COMMENT_SELECT_AT);
            ReportConfig.recordCount(activityContext, 25000011);
        }
    }

    public void setCommentEditHint(String hitStr) {
        commentEditInput.setHint(hitStr);
    }

    /**
     * Null until preparedCommentPopup has run. setCommentEditHint and onActivityResult depend on
     * it.
     */
    public TaggedEditText commentEditInput;

    /**
     * Inflates the popup content and wires the send, mention and close actions, the keyboard
     * detection and the comment list. Calling it again replaces the popup and the adapter.
     */
    public void preparedCommentPopup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup vgCommentList = (ViewGroup) inflater.inflate(R.layout.sub_popup_comment, null);

        final View tvSendComment = vgCommentList.findViewById(R.id.btn_comment_send);
        commentAt = (ImageView) vgCommentList.findViewById(R.id.btn_comment_at);
        View btnClose = vgCommentList.findViewById(R.id.btn_comment_close);
        commentTotal = (TextView) vgCommentList.findViewById(R.id.tv_comment_total);
        commentEditInput = (TaggedEditText) vgCommentList.findViewById(R.id.et_comment_input);
        commentLoadState = (LoadStateView) vgCommentList.findViewById(R.id.load_state_view_comment);
        commentLoadState.setRetryButtonVisibility(GONE);
        commentLoadState.setBackgroundTransparent();
        commentLoadState.setErrorImage(R.drawable.ic_nothing_comment);
        commentLoadState.setErrorCause(getContext().getString(R.string.detail_no_comment));


        commentLoadState.updateState(2);
        View commentBox = vgCommentList.findViewById(R.id.box_comment_list);
        // The list height is the screen's long side divided by 1.7648. A 1920 px long side gives
        // 1087 px.
        int height = (int) (ScreenUtil.getLongSide(getContext()) / 1.7648f);
        ViewGroup.LayoutParams params = commentBox.getLayoutParams();
        params.height = height;
        commentBox.setLayoutParams(params);

        // Treats a change of at least 200 px in the bottom edge as the keyboard moving. If the
        // bottom moves down, for example from 1200 to 1900, the keyboard has closed, and the reply
        // target is dropped unless a mention pick is in progress. If it moves up, the keyboard has
        // opened and the reply hint is shown.
        vgCommentList.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldleft, int oldT, int oldR, int oldB) {
                int offset = bottom - oldB;
                if (Math.abs(offset) >= 200) {
                    if (offset > 0) {
                        isSoftShowing = false;
                        if (isClickAtWhenReply) {
                            isClickAtWhenReply = false;
                            return;
                        }
                        replyComment = null;
                        setCommentEditHint(getContext().getString(R.string.detail_say_something));
                    } else {
                        isSoftShowing = true;
                        if (replyComment != null) {
                            setCommentEditHint(getResources().getString(R.string.video_detail_comment_reply) + replyComment.nickname);
                        }
                    }
                }
            }
        });

        commentEditInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the input has at least one character.
                if (s != null && s.length() >= 1) {
                    tvSendComment.setEnabled(true);
                } else {
                    tvSendComment.setEnabled(false);
                }

                // Removes mentions whose "@name" no longer appears in the text. For example,
                // deleting "@Ann" from the input drops the "@42" entry, so it is neither replaced
                // nor notified on send.
                if (userInfoMap != null && !userInfoMap.isEmpty()) {
                    Iterator<Map.Entry<String, String>> it = userInfoMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String val = entry.getValue();
                        if (!s.toString().contains(val)) {
                            it.remove();
                        }
                    }
                }
            }
        });

        /**关闭*/
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPopup.dismiss();
            }
        });

        /**回复列表中的@功能*/
        commentAt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectFollowers();
            }
        });

        /**发送评论*/
        tvSendComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendComment();
            }
        });
        /**点击评论列表上方空白区域，关闭弹窗*/
        vgCommentList.findViewById(R.id.comment_float_mark).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                commentPopup.dismiss();
            }
        });

        RecyclerView commentListView = (RecyclerView) vgCommentList.findViewById(R.id.recycler_view);
        commentListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        commentAdapter = new CommentAdapter(getContext(), R.layout.item_comment);
        // Passes getSessionId() to setSortOrder.
        commentAdapter.setSortOrder(getSessionId());
        commentAdapter.setReplyListener(new CommentAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(long userId) {
                startUserDetail(getContext(), userId);
            }
        });
        commentAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (commentAdapter != null) {
                    commentAdapter.loadNextPage(commentAdapter.getLastParams());
                }
            }
        });
        commentAdapter.setLoadListener(new LoadListener() {
            @Override
            public void onLoadStart(boolean isFirstPage) {
            }

            // An empty result clears the total and resets the counter label. Other errors show the
            // server message if there is one. Both branches put the load view into the same state.
            @Override
            public void onLoadError(boolean isFirstPage, boolean isEmpty, int errorType, String retMsg) {
                if (isEmpty) {
                    commentTotal.setText("");
                    tvCommentStatistics.setText(getContext().getString(R.string.video_detail_commont));
                } else {
                    if (!TextUtils.isEmpty(retMsg)) {
                        ToastUtils.showToast(retMsg);
                    }
                }
                commentLoadState.updateState(2);
            }

            // Copies the adapter's total into infoBean.commentNum, so the counter on the page
            // matches the popup.
            @Override
            public void onLoadCompleted(boolean isFirstPage, int pageIndex) {
                commentLoadState.updateState(0);
                commentTotal.setText("" + commentAdapter.getTotal());
                infoBean.commentNum = "" + commentAdapter.getTotal();
                updateCommentNum(infoBean);
            }
        });
        commentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, int viewType) {
                if (!presenter.isLoggedIn()) {
                    presenter.startLogin(getContext());
                    return;
                }
                if (isSoftShowing) {
                    SystemUtil.hideKeyboard(commentEditInput);
                } else {
                    SystemUtil.showKeyboard(commentEditInput);
                    Comment comment = commentAdapter.getItem(position);
                    if (comment != null) {
                        replyComment = comment;// 回复
                        setCommentEditHint(getResources().getString(R.string.video_detail_comment_reply) + comment.nickname);
                    }
                }
            }
        });
        commentAdapter.setKeyedClickListener(R.id.iv_comment_avator, new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, int viewType) {
                Comment comment = commentAdapter.getItem(position);
                if (comment != null) {
                    startUserDetail(getContext(), comment.userId);
                }
            }
        });
        commentAdapter.setKeyedClickListener(R.id.layout_comment_upvote, new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, int viewType) {
                Comment comment = commentAdapter.getItem(position);
                if (comment != null) {
                    if (comment.isLiked) {
                        presenter.cancelUpvoteComment(infoBean.resId + "", comment);
                    } else {
                        presenter.upvoteComment(infoBean.resId + "", comment);
                    }
                }
            }
        });
        commentAdapter.setItemLongClickListener(new ItemLongClickListener() {

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position, long id) {
                return onCommentLongClick(position);
            }
        });
        commentListView.setAdapter(commentAdapter);
        // The popup fills the screen and is dismissed by touches outside it. The close button and
        // the mark area above the list also dismiss it.
        commentPopup = new CommentPopup.PopupBuilder(getContext()).setAnchor(vgCommentList).setSize(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT).setOutsideTouchable(true).setDimAmount(1f).setAnimationStyle(R.style.VideoPaper_Animation_DropDownUp).setSoftInputMode(16).build();
    }

    /**
     * Always returns false whether or not a menu was shown.
     */
    public boolean onCommentLongClick(int position) {
        Comment comment = commentAdapter.getItem(position);
        if (comment != null) {
            showCommentFunction(comment);
        }
        return false;
    }

    public void onSendComment() {
        if (!presenter.isLoggedIn()) {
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
        String commentString = commentEditInput.getText().toString();
        if (TextUtils.isEmpty(commentString)) {
            return;
        }

        long commentId = -1;
        long userId = -1;
        if (replyComment != null) {
            commentId = replyComment.commentId;
            userId = replyComment.userId;
            ReportConfig.recordEvent(getContext(), 11001010, "reply");
        } else {
            ReportConfig.recordEvent(getContext(), 11001010, "add");
        }
        ReportConfig.recordEvent(getContext(), 20001012, "");

        String atUsers = "";
        for (Map.Entry<String, String> entry : userInfoMap.entrySet()) {
            String userId_ = entry.getKey();
            String userName = entry.getValue();
            if (commentString.contains(userName)) {
                commentString = commentString.replace(userName, userId_);
            }
            if (TextUtils.isEmpty(atUsers)) {
                atUsers = atUsers + userId_.replace("@", "");
            } else {
                atUsers = atUsers + "," + userId_.replace("@", "");
            }
        }
        userInfoMap.clear();
        commentEditInput.setText("");
        setCommentEditHint(getContext().getString(R.string.detail_say_something));
        replyComment = null;
        String strId = infoBean.resId + "";
        presenter.sendComment(strId, commentString, atUsers, commentId, userId);
    }

    /**
     * Shows the text held back by addStarEffectToast, 500 ms after the page is entered again.
     */
    private void showStayEffectToast() {
        if (isShowToastByPhone() && !TextUtils.isEmpty(showStayEffectToastStr)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(showStayEffectToastStr);
                    showStayEffectToastStr = "";
                }
            }, 500);
        }
    }

    /**
     * Prompts to set the live wallpaper only when the video is subscribed, a playable file exists
     * and no prompt has been shown yet. Regional apps always check. Other apps check when no
     * previous tip time is stored, or when the absolute DateDiff result is over 10; in that case
     * the stored time is reset to 0 first.
     */
    public void checkSetSystemWallpaper(DownloadTask info) {
        showStayEffectToast();
        if (!SqliteSubscribeStore.getInstance().isSubscribed("" + info.resId) || !VideoCacheUtil.hasPlayableFile("" + info.resId, info.title, info.videoUrl) || isShowWallpaperDialog) {
            return;
        }

        if (!AppIdentity.isRegionalApp(getContext())) {
            PreferenceHelper.getInstance(getContext());
            long lastTime = PreferenceHelper.getLastWallpaperTipTime();
            if (lastTime == 0L) {
                checkShowWallpaperDiaLog();
            } else {
                try {
                    long diff = Math.abs(DateDiff.getDiff(System.currentTimeMillis(), lastTime, 3));
                    if (diff > 10L) {
                        Log.e("======", "======day:" + diff);
                        PreferenceHelper.getInstance(getContext());
                        PreferenceHelper.setLastWallpaperTipTime(0L);
                        checkShowWallpaperDiaLog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            checkShowWallpaperDiaLog();
        }

    }

    /**
     * Does nothing while a live wallpaper is active or while the store holds no records. Otherwise
     * it sets the guard flag and hands the task to the subclass.
     */
    private void checkShowWallpaperDiaLog() {
        if (!LiveWallpaperUtils.isLiveWallpaperActive(getContext())) {
            List<VideoInfo> list = SqliteSubscribeStore.getInstance().getAll();
            if (list == null || list.size() <= 0) {
                return;
            }
            isShowWallpaperDialog = true;
            startSetSystemVideoPaper(infoBean);
        }
    }

    /**
     * Destroys the player and clears the star data. The view should not be entered again
     * afterwards.
     */
    public void doDestroy() {
        if (viewVideoPlayer != null) {
            viewVideoPlayer.doDestroy();
        }

        videoDetailList.clear();
        addStarsName.clear();
    }

    /**
     * Sound changes redraw the icon. Download-state changes are forwarded to the presenter only
     * when the identification matches this video's share name. Progress, mask and finish events
     * drive one shared progress dialog on the main thread through AppContextHolder.post.
     */
    @Override
    public void dealEvent(String event, final Bundle data) {
        if ("event_sound_switcher_changed".equals(event)) {
            isSoundOn(PreferenceHelper.getInstance(context).isSoundOn());
        } else if ("event_download_state_changed".equals(event)) {
            if (data != null) {
                String identification = data.getString("identification");
                if (StringUtils.isEqual(identification, ShareUtils.getShareImageName(Long.parseLong(infoBean.resId), infoBean.videoUrl))) {
                    int state = data.getInt("state", 6);
                    int progress = data.getInt("progress");
                    String filepath = data.getString("filepath");
                    getPresenter().onDownloadStateChanged(state, progress, identification, filepath);
                }
            }
        } else if ("event_download_progress".equals(event)) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mShareSaveProgressDialog == null) {
                            mShareSaveProgressDialog = new ProgressBarDialog(activityContext);
                            mShareSaveProgressDialog.setCancelable(false);
                            Log.d("", "EVENT_DOWNLOAD_PROGRESS activityContext:" + activityContext);
                            mShareSaveProgressDialog.show();
                        }

                        // The download phase fills the bar from 0 to 15 percent. For example, a
                        // progress of 0.5 becomes 0.075 and shows 7.
                        float progress = data.getFloat("progress", 0);
                        progress = 0.15f * progress;
                        int downloadPercent = (int) (progress * 100);
                        mShareSaveProgressDialog.setProgress(downloadPercent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("event_download_finish".equals(event)) {
        } else if ("event_add_mask_progress".equals(event)) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mShareSaveProgressDialog == null) {
                            mShareSaveProgressDialog = new ProgressBarDialog(activityContext);
                            mShareSaveProgressDialog.setCancelable(false);
                            Log.d("", "EVENT_ADD_MASK_PROGRESS activityContext:" + activityContext);

                            mShareSaveProgressDialog.show();
                        }
                        mShareSaveProgressDialog.setMessage(context.getString(R.string.saving_to_album));

                        float progress = data.getFloat("progress", 0);
                        // The mask phase fills the bar from 15 to 100 percent. For example, 0.5
                        // becomes 0.575 and shows 57, so one dialog covers both phases.
                        progress = 0.15f + 0.85f * progress;
                        int downloadPercent = (int) (progress * 100);
                        mShareSaveProgressDialog.setProgress(downloadPercent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("event_add_mask_finish".equals(event)) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    // Dismisses and drops the dialog, deletes the file at download_url if it
                    // exists, then reports the save directory in a toast.
                    if (mShareSaveProgressDialog != null) {
                        if (mShareSaveProgressDialog.isShowing()) {
                            mShareSaveProgressDialog.dismiss();
                        }
                        mShareSaveProgressDialog = null;
                    }
                    try {
                        String dowloadPath = data.getString("download_url");
                        if (!TextUtils.isEmpty(dowloadPath)) {
                            File f = new File(dowloadPath);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast(context.getString(R.string.save_success_tips, AppConfig.VIDEO_SAVE_DIR));
                }
            });
        } else if ("event_cancel_mask".equals(event)) {
            // Runs on the calling thread, unlike the posted handlers above. It dismisses the
            // dialog at once.
            isSaveDialogDismissed = true;
            if (mShareSaveProgressDialog != null) {
                if (mShareSaveProgressDialog.isShowing()) {
                    mShareSaveProgressDialog.dismiss();
                }
                mShareSaveProgressDialog = null;
            }
        }
    }

    /**
     * Sets the paused flag, then lets the presenter handle the pause for the current task and
     * stops the ticker.
     */
    public void onPause() {
        isOnPause = true;
        DetailActionHandler presenter = getPresenter();
        if (presenter != null) {
            presenter.onViewPause(infoBean);
        }
        cancelCommentScroll();
    }

    /**
     * Created lazily by the first progress event and shared by the download and mask phases. It is
     * set back to null on finish or cancel, so the next save gets a new dialog.
     */
    private ProgressBarDialog mShareSaveProgressDialog = null;
    private boolean isSaveDialogDismissed = false;

    /**
     * Requests the association info again. Its callback re-enables like and follow.
     */
    public void initFollowLike() {
        presenter.loadAssociatedInfo(Long.parseLong(infoBean.resId), infoBean.userId);
    }

    /**
     * Only redraws the comment counter from infoBean.
     */
    public void initSuscribeState() {
        updateCommentNum(infoBean);
    }

    public void setOnNewIntent(boolean isLoadVideo) {
        if (isLoadVideo) {
            onEnter();
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Forwards known ids to the static listener, if one is set. The sound toggle goes to the
     * presenter whether or not a listener is set. The description expand and fold views get their
     * own listeners in updateVideoTitleAndDes, which replace this one.
     */
    @Override
    public void onClick(View v) {
        if (mVideoDetailViewEventListener != null) {
            if (v.getId() == R.id.iv_user_icon_rl) {
                mVideoDetailViewEventListener.onClickUserInfo();
            } else if (v.getId() == R.id.iv_follow) {
                mVideoDetailViewEventListener.onClickFollow();
            } else if (v.getId() == R.id.view_video_shop_container) {
                mVideoDetailViewEventListener.onClickCourseIcon();
            } else if (v.getId() == R.id.view_video_course_detail) {
                mVideoDetailViewEventListener.onClickCourseDetail();
            } else if (v.getId() == R.id.box_comment_statistics_rl) {
                mVideoDetailViewEventListener.onClickComment();
            } else if (v.getId() == R.id.iv_share_rl) {
                mVideoDetailViewEventListener.onClickShare();
            } else if (v.getId() == R.id.box_upvote_statistics_rl) {
                mVideoDetailViewEventListener.onClickDig();
            } else if (v.getId() == R.id.iv_close) {
                mVideoDetailViewEventListener.onClose();
            }
        }
        if (v.getId() == R.id.iv_sound) {
            presenter.toggleSound();
        }
    }

    /**
     * Makes the overlay visible and drawing before setting which guide type it shows.
     */
    private void showTouchGuide(int guideShowType) {
        setTouchGuideShow(true);
        videoDetailGuideView.setType(guideShowType);
    }

    /**
     * Shows the follow guide once, based on a stored flag. It waits for a layout pass so the
     * avatar and download button have sizes and positions. It then passes their widths and window
     * y positions to the guide, subtracting the status bar height below SDK 19. The flag is set
     * only inside the callback, so it stays unset if no layout pass happens.
     */
    public void showGuideView() {

        if (FlagStore.isSet("tag_is_show_follow_scribe_spxq")) {
            followScribeGuideViewVideoDetail.setVisibility(GONE);
        } else {
            ivUserIconRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ivUserIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int viewAX = ivUserIconRl.getWidth();
                    int viewBX = btnDlState.getWidth();
                    int viewAY;
                    int viewBY;
                    int[] location = new int[2];
                    ivUserIcon.getLocationInWindow(location);
                    viewAY = location[1];
                    int[] locationBtn = new int[2];
                    btnDlState.getLocationInWindow(locationBtn);
                    viewBY = locationBtn[1];

                    if (Build.VERSION.SDK_INT < 19) {
                        int statusBarHeight;
                        statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
                        viewAY = viewAY - statusBarHeight;
                        viewBY = viewBY - statusBarHeight;
                    }
                    FlagStore.set("tag_is_show_follow_scribe_spxq");

                    followScribeGuideViewVideoDetail.setVisibility(VISIBLE);
                    followScribeGuideViewVideoDetail.setFollowPos(FollowScribeGuideViewPersonCenter.GUIDE_SHOW_TYPE_DETAIL,
                            viewAX, viewAY, viewBX, viewBY);
                }
            });
        }
    }


    /**
     * Dragging the page dismisses a visible touch guide and records it as shown, so onVideoRepeat
     * does not show it again.
     */
    public void onPageDragging() {
        if (videoDetailGuideView != null && videoDetailGuideView.getVisibility() == VISIBLE) {
            setTouchGuideShow(false);
            PreferenceHelper.getInstance(getContext()).setTouchGuideShown(true);
        }
        if (ivUpvoteAnimated != null && ivUpvoteAnimated.getVisibility() == VISIBLE) {
            ivUpvoteAnimated.setVisibility(INVISIBLE);
        }
    }

    private void setTouchGuideShow(boolean isShow) {
        if (isShow) {
            videoDetailGuideView.setVisibility(VISIBLE);
            videoDetailGuideView.setDoDraw(true);
        } else {
            videoDetailGuideView.setVisibility(GONE);
            videoDetailGuideView.setDoDraw(false);
        }
    }

    public void resetVideoPlayerProgress() {
        viewVideoPlayer.resetPlayerProgress();
    }

    public void recordPlayTime() {
        viewVideoPlayer.recordPlayTime();
    }

    /**
     * Returns the view's context, which need not be an Activity.
     */
    public Context getActivity() {
        return getContext();
    }

    public void onVideoViewResume() {

    }

    public void onVideoViewPause() {

    }

    /**
     * Posts to the view's queue so callers can use it from any thread. The container is made
     * visible first, because updateCourseInfoView fills the views only when it is visible.
     */
    public void showCourseInfo() {
        post(new Runnable() {

            @Override
            public void run() {
                courseInfoContainer.setVisibility(View.VISIBLE);
                updateCourseInfoView(infoBean);
            }
        });
    }

    public void hideCourseInfo() {
        post(new Runnable() {

            @Override
            public void run() {
                courseInfoContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * These refresh methods post through the view as well, so they are applied on the UI thread
     * whatever thread calls them.
     */
    public void refreshCommentNum(final String num) {
        post(new Runnable() {

            @Override
            public void run() {
                tvCommentStatistics.setText(num);
            }
        });
    }

    public void refreshSharedNum(final String num) {
        post(new Runnable() {

            @Override
            public void run() {
                tvShareStatistics.setText(num);
            }
        });
    }

    public void refreshDigState(final String num, final boolean isDig) {
        post(new Runnable() {

            @Override
            public void run() {
                tvUpvoteStatistics.setText(num);
                if (isDig) {
                    ivUpvote.setImageResource(R.drawable.view_video_like_selected);
                } else {
                    ivUpvote.setImageResource(R.drawable.view_video_like_unselect);
                }
            }
        });
    }

    public void refreshFollowState(final String fansNum, final boolean isFollow) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(fansNum)) {
                    fansNumTv.setText(fansNum + "");
                }
                if (isFollow) {
                    ivFollow.setVisibility(GONE);
                } else {
                    ivFollow.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the text label when the count is zero or negative, and the number otherwise.
     */
    private void updateDigNum(DownloadTask info) {
        tvUpvoteStatistics.setText(getContext().getString(R.string.video_detail_like));
        if (info.likeCount > 0) {
            tvUpvoteStatistics.setText("" + info.likeCount);
        }
    }

    /**
     * Only ever hides the button. A task that is not followed leaves it in its current state.
     */
    private void updateIsFollow(DownloadTask info) {
        if (info.isFollowed) {
            ivFollow.setVisibility(GONE);
        }
    }

    private void updateFansNum(DownloadTask info) {
        if (!TextUtils.isEmpty(info.fansNum)) {
            fansNumTv.setText(info.fansNum + "");

        }
    }

    private void updateCommentNum(DownloadTask info) {
        tvCommentStatistics.setText(getContext().getString(R.string.video_detail_commont));
        if (!TextUtils.isEmpty(info.commentNum)) {
            tvCommentStatistics.setText(info.commentNum);
        }
    }

    private void updateShareNum(DownloadTask info) {
        tvShareStatistics.setText(getContext().getString(R.string.video_detail_share));
        if (!TextUtils.isEmpty(info.shareNum)) {
            tvShareStatistics.setText(info.shareNum);
        }
    }

    /**
     * Uses HotCommentAdapter when hot comments exist and makes the list non-focusable and
     * disabled, so it takes neither focus nor item clicks. With no hot comments the list is
     * invisible.
     */
    private void updateCommentContainer(DownloadTask info) {
        if (info.hotComments != null && info.hotComments.size() != 0) {

            commentContainer.setVisibility(VISIBLE);
            final ArrayList<String> data = info.hotComments;
            HotCommentAdapter adapter = new HotCommentAdapter(getContext(), data);
            commentContainer.setAdapter(adapter);
            commentContainer.setFocusable(false);
            commentContainer.setEnabled(false);
        } else {
            commentContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * The ticker runs only with more than two hot comments and only when not already started. It
     * fires right away and then every 1500 ms. One or two comments keep the visibility set by
     * updateCommentContainer, and none hides the list.
     */
    private void startCommentScroll(DownloadTask info) {
        if (info != null){
            if (info.hotComments != null && info.hotComments.size() > 2 && !hasStartCommentScrollTimer) {
                commentContainer.setVisibility(VISIBLE);
                hasStartCommentScrollTimer = true;
                if (commentScrollTimer == null) {
                    commentScrollTimer = new Timer();
                }
                commentScrollTimer.schedule(new CommentScrollTask(getContext(), commentContainer), 0, 1500);
            }else if (info.hotComments == null || info.hotComments.size() ==0){
                commentContainer.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * Clears the started flag together with the timer, so a later startCommentScroll can schedule
     * a new one.
     */
    private void cancelCommentScroll() {
        if (commentScrollTimer != null) {
            commentScrollTimer.cancel();
            commentScrollTimer = null;
            hasStartCommentScrollTimer = false;
        }
    }

    /**
     * Timer tasks run on the timer's thread, so each tick sends a message to a Handler. The
     * Handler binds to the thread that creates the task, which is the one calling
     * startCommentScroll.
     */
    public class CommentScrollTask extends TimerTask {
        private ListView listView;

        public CommentScrollTask(Context context, ListView listView) {
            this.listView = listView;
        }

        @Override
        public void run() {
            Message message = scrollHandler.obtainMessage();
            scrollHandler.sendMessage(message);
        }

        private Handler scrollHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Messages already queued when the ticker is cancelled are dropped here.
                if (!hasStartCommentScrollTimer){
                    return;
                }
                if (listView.getChildAt(0) == null) {
                    return;
                }

                // Scrolls by one row height over 1000 ms, and only while the first visible row's
                // top is on screen, at y of zero or more.
                int[] location = new int[2];
                listView.getChildAt(0).getLocationOnScreen(location);
                int height = listView.getChildAt(0).getHeight();
                if (location[1] >= 0 ) {
                    listView.smoothScrollBy(height, 1000);
                }
            }
        };
    }

    private void addCommentViews(DownloadTask info) {
        commentContainer.removeAllViews();
        int count = 0;
        for (String commentStr : info.hotComments) {
            // Entries must split on ":::" into exactly two parts, or they are skipped. For
            // example, "Ann:::Nice" is shown as "Ann: Nice" with "Ann: " in colour.
            String[] nameAndText = commentStr.split(":::");
            if (nameAndText.length != 2) {
                continue;
            }
            TextView tv = new TextView(getContext());
            nameAndText[0] = nameAndText[0] + ": ";
            SpannableString spannableString = new SpannableString(nameAndText[0] + nameAndText[1]);
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FFDAB9"));
            spannableString.setSpan(fcs, 0, nameAndText[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentContainer.addView(tv, count, layoutParams);
            count++;
        }
    }

    /**
     * Fills the course fields only while the container is visible. showCourseInfo makes it visible
     * before calling this.
     */
    private void updateCourseInfoView(DownloadTask info) {
        if (courseInfoContainer.getVisibility() == VISIBLE) {
            courseTitle.setText(info.courseTitle);
            courseAuthor.setText(info.courseAuthor);
            ImageLoader.getInstance().displayImage(info.courseIconUrl, courseIcon);
        }
    }

    private void updateVideoTitleAndDes(DownloadTask info) {
        videoTitle.setText(info.title);
        videoDes1.setText(info.description);
        post(new Runnable() {
            @Override
            public void run() {
                if (videoDes1.getLayout() != null && videoDes1.getLayout().getEllipsisCount(0) > 0) {
                    videoDesCollapse.setVisibility(VISIBLE);
                } else {
                    videoDesCollapse.setVisibility(GONE);
                }
            }
        });
        videoDes2.setText(info.description);

        videoDesCollapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDesCollapse.setVisibility(GONE);
                videoDesFold.setVisibility(VISIBLE);
                videoDesContainer1.setVisibility(GONE);
                videoDesContainer2.setVisibility(VISIBLE);
            }
        });

        videoDesFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDesCollapse.setVisibility(VISIBLE);
                videoDesFold.setVisibility(GONE);
                videoDesContainer1.setVisibility(VISIBLE);
                videoDesContainer2.setVisibility(GONE);
            }
        });
    }

}
