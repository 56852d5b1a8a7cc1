/*
 * Hosts a vertically paged list of video detail pages inside a FrameLayout, and the owning
 * Activity forwards its back, pause, resume, new-intent, activity-result and destroy calls here.
 * The expected order is setData, then initView, which inflates the layout, binds the list and
 * starts loading, either through VideoDetailPresenter for a start play list or through the
 * adapter's page loading. Page changes reported by the layout manager's listener and by onUpdate
 * call onLeave on the old page and post a delayed onEnter to the new one through playHandler. Load
 * results from the presenter and the adapter drive the LoadStateView. selectIndex is the shared
 * notion of the current page used by clicks, pause, resume and results, while subclasses supply
 * the share tool, session id, adapter and right-swipe handling.
 */
package com.dalneno.videopaper.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.log.TraceLog;
import com.dalneno.corelib.rv.LoadListener;
import com.dalneno.corelib.rv.LoadMoreListener;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.video.PlaybackController;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.corelib.widget.LoadStateView;
import com.dalneno.corelib.widget.VerticalViewPager;
import com.dalneno.corelib.widget.gesture.SwipeGestureDetector;
import com.dalneno.videopaper.activity.adapter.BaseVideoDetailAdapter;
import com.dalneno.videopaper.activity.presenter.VideoDetailPresenter;
import com.dalneno.videopaper.activity.widget.VideoDetailRecyclerView;
import com.dalneno.videopaper.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页容器,承载所在Activity的各生命周期处理
 */

public abstract class AbsVideoDetailActivityContainer extends FrameLayout
        implements
        LoadListener, LoadStateView.OnRetryListener,
        VerticalViewPager.OnPageSelectedListener, VideoDetailView.DeleteCallback, VideoInfoCallback {

    /**
     * 默认延迟播放的的MSG
     */
    public static final int MSG_ENTER_PAGE = 100;
    /**
     * 标识加载超过一定时间页面还没有加载完,显示出加载中
     */
    public static final int MSG_PLAY_LOADING = 101;
    /**
     * 视频延迟播放的时间
     */
    public static final int PLAY_DELAY = 500;
    /**
     * 是否隐藏视频
     */
    public boolean hideVideo = false;
    /**
     * 是否显示空数据
     */
    public boolean isShowEmpty = false;
    /**
     * 页面参数
     */
    public VideoListParams params = null;
    /**
     * 当前点击进来在vietoList中的索引位置
     */
    int selectIndex = 0;
    /**
     * 当前播放的索引位置
     */
    private int currentSelected = -1;
    /**
     * 是否已经在结束中
     */
    private boolean isFinishing = false;
    /**
     * Set by the first double click and never cleared here, so isDoubleClick reports whether any
     * double click has happened in this container's life.
     */
    private boolean doubleClick = false;
    /**
     * 是否走过了onPause
     */
    private boolean hasOnPause = false;
    /**
     * 是否使用onNewIntent的数据.
     */
    private boolean onNewIntent = false;
    /**
     * Last non-empty list given to onVideoInfoLoadedSuccess; reset to null when the empty-data
     * view is shown.
     */
    ArrayList<DownloadTask> videoDetailList;
    /**
     * 当前页面的位置
     */
    private int currentPagePos = 0;
    /**
     * 是否支持左滑退出
     */
    private boolean swipeLeftBack = true;
    private Activity attachedActivity;
    /**
     * Created in initView only when params has a start play list, or lazily by onReload;
     * loadVideoDetail does nothing while it is null.
     */
    VideoDetailPresenter presenter;
    ShareDispatcher shareToolWrapper;
    private ViewPagerLayoutManager mLayoutManager;
    /**
     * Bound by bindViews; initView looks up the same view again by id to paint it black.
     */
    RelativeLayout layoutContent;
    protected boolean firstLoadSuccess;
    /**
     * Distinct from getVideoDetailDataAdapter(): getCurrentDetailView, getCurrentDetailBean and
     * onLoadError read this field, so they only see pages once a subclass has assigned it.
     */
    protected BaseVideoDetailAdapter videoDetailAdapter;
    /**
     * Flipped to true by cleanViewLoadState; while false, a pending MSG_PLAY_LOADING may still
     * switch the load view to state 1.
     */
    protected boolean loadCompleted = false;
    LoadStateView viewLoadState;
    SwipeGestureDetector doubleClickDetector;
    private VideoDetailRecyclerView mRecyclerView;
    /**
     * Handler bound to the thread that builds the container. Messages posted by sendPlayMsg carry
     * a Runnable, and Android's Handler runs that callback instead of handleMessage, so the
     * MSG_ENTER_PAGE branch here only serves messages whose obj is a VideoDetailView.
     */
    protected Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_PAGE) {
                Object object = msg.obj;
                if (object instanceof VideoDetailView) {
                    ((VideoDetailView) object).onEnter();
                }
            } else if (msg.what == MSG_PLAY_LOADING) {
                // The loading state is shown only if no load has completed within the delay and
                // the device is online, so a fast load never flashes it.
                if (!loadCompleted && AndroidVersion.isNetworkAvailable(getContext())) {
                    viewLoadState.updateState(1);
                }
            }
        }
    };

    public AbsVideoDetailActivityContainer(Context context) {
        super(context);
    }

    public AbsVideoDetailActivityContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVideoDetailActivityContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSelectIndex() {
        return this.selectIndex;
    }

    public BaseVideoDetailAdapter getVideoDetailAdapter() {
        return videoDetailAdapter;
    }

    /**
     * 设置允许左滑
     */
    public void setSwipeLeftBack(boolean leftBack) {
        this.swipeLeftBack = leftBack;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    public void setAttachedActivity(Activity attachedActivity) {
        this.attachedActivity = attachedActivity;
    }

    /**
     * params must be non-null: position is read straight away. The share tool is created here, so
     * this must run before initView, which passes shareToolWrapper to the adapter.
     */
    public void setData(VideoListParams params) {
        this.params = params;
        this.selectIndex = params.position;
        shareToolWrapper = (createShareTool());
    }

    /**
     * 获取布局ID
     */
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    public void setOnNewIntent(boolean isNewIntent) {
        this.onNewIntent = isNewIntent;
    }

    /**
     * 绑定各种view
     */
    public void bindViews() {
        // Must be called after the layout is added, since every lookup is by id inside the
        // inflated view; initView does this in the right order.
        doubleClickDetector = new SwipeGestureDetector(getContext());
        mRecyclerView = (VideoDetailRecyclerView) findViewById(R.id.view_video_rv);
        viewLoadState = (LoadStateView) findViewById(R.id.view_load_state);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        mLayoutManager = new ViewPagerLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(getVideoDetailDataAdapter());

        // The layout manager reports page events by adapter position; each handler finds the item
        // wrapper at that position and acts on its first child only if it is a VideoDetailView.
        mLayoutManager.setPageListener(new ViewStateListener() {
            @Override
            public void onPageReset() {
                // A reset replays the current page: a delayed enter is posted for the page at
                // selectIndex without changing the index.
                RelativeLayout relativeLayout = (RelativeLayout) mLayoutManager.findViewByPosition
                        (selectIndex);

                if (relativeLayout != null) {
                    View v = relativeLayout.getChildAt(0);
                    if (null != v && v instanceof VideoDetailView) {
                        sendPlayMsg((VideoDetailView) v);
                    }
                }
            }

            @Override
            public void onStateChanged(boolean playFlag, final int position) {
                // The playFlag argument is ignored; any state change makes the page at that
                // position leave.
                RelativeLayout relativeLayout = (RelativeLayout) mLayoutManager.findViewByPosition(position);
                if (relativeLayout != null) {
                    View v = relativeLayout.getChildAt(0);
                    if (null != v && v instanceof VideoDetailView) {
                        ((VideoDetailView) v).onLeave();
                    }
                }
            }

            @Override
            public void onItemChanged(int position, boolean next) {
                // selectIndex is updated before the view lookup, so it moves even when the page's
                // view is not laid out yet and no enter message is posted.
                selectIndex = position;
                RelativeLayout relativeLayout = (RelativeLayout) mLayoutManager.findViewByPosition
                        (position);
                if (relativeLayout != null) {
                    View v = relativeLayout.getChildAt(0);
                    if (null != v && v instanceof VideoDetailView) {
                        sendPlayMsg((VideoDetailView) v);
                        VideoDetailView videoDetailView = (VideoDetailView) v;
                        // The guide view is shown only when the page at adapter position 5 becomes
                        // current; other positions only get their progress reset.
                        if (position == 5) {
                            videoDetailView.showGuideView();
                        }
                        videoDetailView.resetVideoPlayerProgress();
                    }
                }
            }

            @Override
            public void onItemSelected(int position, boolean next) {
                // Any drag records in preferences that the user has dragged, before the dragged
                // page is notified.
                PreferenceHelper.getInstance(getContext()).setHasDragged(true);
                RelativeLayout relativeLayout = (RelativeLayout) mLayoutManager.findViewByPosition(position);
                if (relativeLayout != null) {
                    View v = relativeLayout.getChildAt(0);
                    if (null != v && v instanceof VideoDetailView) {
                        ((VideoDetailView) v).onPageDragging();
                    }
                }
            }
        });
    }

    /**
     * 由子类创建分享工具
     */
    public abstract com.dalneno.corelib.share.channel.ShareDispatcher createShareTool();

    /**
     * 初始化View
     */
    public void initView() {
        // Inflated without a parent and then added with MATCH_PARENT on both axes, so the inflated
        // root's own layout params are replaced.
        View info = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindViews();
        // With hideLoadState the load view is hidden and the adapter gets no LoadListener, so
        // onLoadCompleted and onLoadError are not wired up by this branch.
        if (params == null || params.hideLoadState) {
            viewLoadState.setVisibility(GONE);
        } else {
            viewLoadState.setOnRetryListener(this);
            viewLoadState.setVisibility(VISIBLE);
            getVideoDetailDataAdapter().setLoadListener(this);
            // If loading takes longer than 1300 ms, the handler checks loadCompleted and may show
            // the loading state.
            playHandler.sendEmptyMessageDelayed(MSG_PLAY_LOADING, 1300);
        }
        // setup runs before any load starts, so the adapter has the params, the new-intent flag
        // and the share tool when loadPage or onItemsReady is called.
        getVideoDetailDataAdapter().setup(this.params, onNewIntent, shareToolWrapper, this);
        TraceLog.mark("");
        // A start play list is resolved into details by the presenter, whose callback is this
        // container; otherwise the adapter loads params.startPage by itself.
        if (params.hasStartPlayList()) {
            presenter = new VideoDetailPresenter(this);
            presenter.requestVideoDetail(getContext(), params.startPlayList, params.dataSourceType, params.extraParam, getSessionId());
        } else {
            getVideoDetailDataAdapter().loadPage(null, params.startPage);
        }
        // Scrolling near the end asks the adapter for its next page, with null as the first
        // argument, as in the start-page load.
        getVideoDetailDataAdapter().setLoadMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadMore() {
                getVideoDetailDataAdapter().loadNextPage(null);
            }
        });

        doubleClickDetector.setListener(this);
        mRecyclerView.setDataParam(params.showEmptyOnFail, doubleClickDetector);
        findViewById(R.id.layout_content).setBackgroundColor(Color.BLACK);
        // The adapter gets the attached Activity as its context only when the subclass has already
        // assigned videoDetailAdapter at this point.
        if (null != videoDetailAdapter) {
            videoDetailAdapter.setContext(attachedActivity);
        }
    }

    public abstract String getSessionId();

    protected abstract BaseVideoDetailAdapter getVideoDetailDataAdapter();

    /**
     * 根据视频ID重新加载详情
     */
    public void loadVideoDetail(long[] ids) {
        // Reuses the data source type, extra parameter and session id from params with the given
        // ids; used by onActivityNewIntent to reload the start play list.
        if (null != presenter) {
            presenter.requestVideoDetail(getContext(), ids, params.dataSourceType, params.extraParam, getSessionId());
        }
    }

    public String getCurrentWallpaperPlay() {
        return PreferenceHelper.getInstance(getContext()).getCurrentVideoId();
    }

    @Override
    public void onVideoInfoLoadedSuccess(ArrayList<DownloadTask> detailList) {
        // An empty or null result is not treated as a failure: the else branch shows state 1 and
        // falls back to loading params.startPage through the adapter.
        if (detailList != null && detailList.size() != 0) {
            TraceLog.mark("");
            isShowEmpty = false;

            // If params names a videoId, the first item whose resId matches becomes selectIndex;
            // with no match the index from params.position is kept.
            if (!TextUtils.isEmpty(params.videoId)) {
                for (int i = 0; i < detailList.size(); i++) {
                    if (params.videoId.equals(detailList.get(i).resId)) {
                        selectIndex = i;
                        break;
                    }
                }
            }
            videoDetailList = detailList;
            cleanViewLoadState();
            // 逐条设置展示参数后再交给适配器

            List<DownloadTask> detailVids = new ArrayList<>();
            // The id saved in preferences as the current video is compared with each resId; only
            // the matching item inherits params.currentPlayState, while every item is marked
            // fullScreen.
            final String wallpaperUrl = getCurrentWallpaperPlay();
            for (int i = 0; i < detailList.size(); i++) {
                DownloadTask detail = detailList.get(i);
                detail.fullScreen = true;
                if (!TextUtils.isEmpty(wallpaperUrl) && wallpaperUrl.equals(detail.resId)) {
                    detail.currentPlayState = params.currentPlayState;
                }

                detailVids.add(detail);
            }
            // Items are cleared through the videoDetailAdapter field but added through
            // getVideoDetailDataAdapter(), so a new result replaces the old list rather than
            // appending to it.
            getVideoDetailAdapter().clearItems();
            getVideoDetailDataAdapter().onItemsReady(detailVids);
            // The scroll is guarded by the list size; for example selectIndex 3 with a list of 3
            // items leaves the list at its current scroll position.
            if (selectIndex >= 0 && selectIndex < detailList.size()) {
                mRecyclerView.scrollToPosition(selectIndex);
            }
        } else {
            viewLoadState.updateState(1);
            getVideoDetailDataAdapter().loadPage(null, params.startPage);
        }
    }

    private void initEmptyDataView() {
        isShowEmpty = true;
        cleanViewLoadState();
        videoDetailList = null;
    }

    @Override
    public void onVideoInfoLoadedFail() {
        // With showEmptyOnFail the empty-data state is shown; otherwise the pending loading
        // message is dropped so state 2 set here is not overwritten by state 1.
        if (params.showEmptyOnFail) {
            initEmptyDataView();
        } else {
            playHandler.removeMessages(MSG_PLAY_LOADING);
            viewLoadState.updateState(2);
        }
    }

    @Override
    public void onReload() {
        // Offline, only a long toast is shown and nothing is requested.
        if (!AndroidVersion.isNetworkAvailable(getContext())) {
            ToastUtils.showToastResWithDuration(R.string.frame_viewfacotry_net_break_text,
                    Toast.LENGTH_LONG);
        } else {
            if (params != null) {
                // The presenter may be null when initView took the page-load path, so it is
                // created here; the request still uses params.startPlayList.
                if (presenter == null) {
                    presenter = new VideoDetailPresenter(this);
                }
                presenter.requestVideoDetail(getContext(), params.startPlayList, params.dataSourceType, params.extraParam, getSessionId());
            }
        }
    }

    @Override
    public void onNothingReload() {
    }

    @Override
    public void onUpdate(int newPosition) {
        // Repeated reports of the same position are ignored; on the first report currentSelected
        // is still -1.
        if (currentSelected != newPosition) {
            handlePageChanged(currentSelected, newPosition);
            currentSelected = newPosition;
        }
    }

    @Override
    public abstract void onSwipeRight();

    @Override
    public void onSwipeLeft() {
        Log.i("llbeing", "onSwipeLeft");
        // Left swipe closes the page through onBack unless setSwipeLeftBack(false) was called.
        if (swipeLeftBack) {
            onBack();
        }
    }

    /**
     * 判断是否已经触发过了双击
     */
    public boolean isDoubleClick() {
        return doubleClick;
    }

    @Override
    public void onDoubleClick() {
        Log.i("llbeing", "onDoubleClick");
        PreferenceHelper.getInstance(getContext()).setHasDoubleClicked(true);
        doubleClick = true;
        // Double click acts on the page at selectIndex; the upvote toggle runs only if that page's
        // view is currently laid out.
        VideoDetailView videoDetailView = getCurrentDetailView(selectIndex);
        if (videoDetailView != null) {
            videoDetailView.toggleUpvote(true);
        }
    }

    @Override
    public void onSingleClick() {
        VideoDetailView videoDetailView = getCurrentDetailView(selectIndex);
        if (videoDetailView != null) {
            videoDetailView.setTabToPause();
        }
    }

    public VideoDetailView getCurrentDetailView() {
        return getCurrentDetailView(selectIndex);
    }

    /**
     * Returns null when the adapter field is unset, when no view is laid out at that position,
     * when its first child is not a VideoDetailView, or when the lookup throws.
     */
    private VideoDetailView getCurrentDetailView(int index) {
        try {
            if (videoDetailAdapter == null) {
                return null;
            }
            RelativeLayout relativeLayout = (RelativeLayout) mLayoutManager.findViewByPosition(index);
            if (relativeLayout != null && relativeLayout.getChildAt(0) instanceof VideoDetailView) {
                return (VideoDetailView) relativeLayout.getChildAt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showFinish() {
        // isFinishing is never reset, so only the first call notifies params.handler; later back
        // presses do nothing.
        if (!isFinishing) {
            isFinishing = true;
            if (hideVideo && params != null && params.handler != null) {
                params.handler.sendEmptyMessage(10000);

            } else {
                if (params != null && null != params.handler) {
                    params.handler.sendEmptyMessage(10000);
                }
            }
        }
    }

    public void disableSwipeBack() {
    }

    public void onActivityResule(int requestCode, int resultCode, Intent data) {
        // shareToolWrapper is set in setData, so that must have been called first. The result goes
        // to the share tool, then to the current page if it is laid out.
        shareToolWrapper.onActivityResult(requestCode, resultCode, data);
        VideoDetailView detailView = getCurrentDetailView(selectIndex);
        if (null != detailView) {
            detailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 页面切换时做相应的处理
     */
    private void handlePageChanged(int from, int to) {
        // The positions are used directly as indexes into the list's current children, so nothing
        // happens unless both are below the child count; a from of -1 passes this check, and
        // getChildAt(-1) gives null, so only the new page gets an enter message.
        final int childCount = mRecyclerView.getChildCount();
        if (from >= childCount || to >= childCount) {
            return;
        }
        final View fromChild = pageAt(from);
        final View toChild = pageAt(to);
        if (null != fromChild && fromChild instanceof VideoDetailView) {
            ((VideoDetailView) fromChild).onLeave();
        }
        if (toChild != null && toChild instanceof VideoDetailView) {
            sendPlayMsg(toChild);
        }
    }

    public void onActivityBack() {
        onBack();
    }

    /**
     * 点击返回统一调用
     */
    public void onBack() {
        showFinish();
    }

    @Override
    public void onDeleteSuccess() {
        EventBus.getInstance().sendEvent("event_set_video_anthor_refresh", new Bundle());
        // After a delete, listeners are told through the event bus to refresh; if only one child
        // is left in the list, the page is closed through params.handler.
        if (mRecyclerView.getChildCount() == 1) {
            params.handler.sendEmptyMessage(10000);
            return;
        }
    }

    public void onActivityNewIntent(Intent intent) {
        // The intent goes to the share tool first; if it is not enabled afterwards, the start play
        // list is reloaded from index 0 and the adapter setup is marked as a new intent, otherwise
        // the enabled flag is cleared and nothing reloads.
        shareToolWrapper.onNewIntent(intent);
        if (!shareToolWrapper.getEnabled()) {
            selectIndex = 0;
            this.loadVideoDetail(params.startPlayList);
            this.setOnNewIntent(true);
        } else {
            shareToolWrapper.setEnabled(false);
        }
    }

    public void onActivityDestroy() {
        // Pending enter and loading messages are removed first, so no delayed onEnter or state
        // change runs on pages being destroyed.
        if (null != playHandler) {
            playHandler.removeMessages(MSG_ENTER_PAGE);
            playHandler.removeMessages(MSG_PLAY_LOADING);
        }
        if (mRecyclerView == null) {
            return;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            final View v = pageAt(i);
            if (v != null && v instanceof VideoDetailView) {
                // Only the child whose index equals currentSelected gets onLeave before being
                // destroyed; every VideoDetailView child is destroyed, and playback is stopped at
                // the end.
                if (currentSelected == i) {
                    ((VideoDetailView) v).onLeave();
                }
                ((VideoDetailView) v).doDestroy();
            }
        }
        VideoPlayerManager.getInstance().stopPlayback();
    }

    /** The page inside the i-th child of the list, which is its item_video_detail_rl wrapper. */
    private View pageAt(int i) {
        // A child that is not a ViewGroup is returned as is; an index out of range gives null from
        // getChildAt.
        View child = mRecyclerView.getChildAt(i);
        return child instanceof ViewGroup ? ((ViewGroup) child).getChildAt(0) : child;
    }

    public boolean isFromShare() {
        return shareToolWrapper.getEnabled();
    }

    /**
     * 发送播放消息
     */
    private void sendPlayMsg(final View targetView) {
        // Sent as MSG_ENTER_PAGE, so pause and destroy remove it with the other enter messages.
        Message message = Message.obtain(playHandler, new Runnable() {
            @Override
            public void run() {
                if (targetView instanceof VideoDetailView) {
                    ((VideoDetailView) targetView).onEnter();
                }
            }
        });
        message.what = MSG_ENTER_PAGE;
        playHandler.sendMessageDelayed(message, PLAY_DELAY);
    }

    public void onActivityPause() {
        // Playback stops and pending enter messages are removed, so a page posted just before
        // pause does not start. hasOnPause lets the next resume know to resume the page.
        VideoPlayerManager.getInstance().stopPlayback();
        hasOnPause = true;
        playHandler.removeMessages(MSG_ENTER_PAGE);
        VideoDetailView videoDetailView = getCurrentDetailView(selectIndex);
        if (videoDetailView != null) {
            videoDetailView.onPause();
        }
    }

    /** The pages are shown again in their window; subclasses go on with the current page. */
    public void onVideoViewResume() {
    }

    /** The pages are hidden in their window. */
    public void onVideoViewPause() {
    }

    /**
     * activity resume
     */
    public void onActivityResume() {
        // The current page is resumed only after a pause here, and the flag is cleared then; the
        // subscribe state of every laid-out page is refreshed on each resume.
        PlaybackController.prepare(getContext());
        VideoDetailView videoDetailView = getCurrentDetailView(selectIndex);
        if (hasOnPause && videoDetailView != null) {
            if (videoDetailView != null) {
                videoDetailView.onResume();
            }
            hasOnPause = false;
        }
        initAllSubscribeState();
    }

    public DownloadTask getCurrentDetailBean() {
        // Null only before bindViews; after that the item at selectIndex comes from the adapter
        // field, which must be set.
        if (mRecyclerView == null) {
            return null;
        }
        return videoDetailAdapter.getItemSafe(selectIndex);
    }

    private void initAllSubscribeState() {
        if (mRecyclerView == null) {
            return;
        }
        // Walks only the children currently laid out, not every item in the adapter.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            final View v = pageAt(i);
            if (null != v && v instanceof VideoDetailView) {
                ((VideoDetailView) v).initSuscribeState();
            }
        }
    }

    @Override
    public void onLoadStart(boolean isReset) {

    }

    @Override
    public void onLoadError(boolean fromNetwork, boolean fromCache, int errorCode, String errorMessage) {
        // Any error cancels the delayed loading state. State 2 is shown only when the adapter has
        // no items and the error came from network or cache; otherwise the load view is cleared so
        // existing pages stay visible.
        playHandler.removeMessages(MSG_PLAY_LOADING);
        int adpaterCount = videoDetailAdapter == null ? 0 : videoDetailAdapter.getItemCount();
        if (fromNetwork && videoDetailAdapter != null && adpaterCount == 0) {
            viewLoadState.setErrorCode(errorCode);
            viewLoadState.updateState(2);
        } else if (fromCache && videoDetailAdapter != null && adpaterCount == 0) {
            viewLoadState.updateState(2);
        } else {
            cleanViewLoadState();
        }
    }

    @Override
    public void onLoadCompleted(boolean hasMore, int pageIndex) {
        cleanViewLoadState();
        // The scroll to selectIndex happens only on the first completed load that has an item at
        // that index, so later pages loaded by scrolling never move the user back.
        if (selectIndex >= 0
                && selectIndex < getVideoDetailDataAdapter().getItems().size()
                && !firstLoadSuccess) {
            firstLoadSuccess = true;
            mRecyclerView.scrollToPosition(selectIndex);
        }
    }

    private void cleanViewLoadState() {
        // Marks loading as done even when the view is not bound, which stops a pending
        // MSG_PLAY_LOADING from showing state 1.
        loadCompleted = true;
        if (null != viewLoadState) {
            viewLoadState.updateState(0);
        }
    }
}
