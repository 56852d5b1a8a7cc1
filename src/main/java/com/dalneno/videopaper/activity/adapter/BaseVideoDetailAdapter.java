/*
 * Recycler adapter that pages through DownloadTask video items and binds each one to a full-screen
 * VideoDetailView. setup must run before loading, since binding and result handling read
 * requestParams; it fixes the starting page either from requestParams.startPage or, in saved-page
 * mode, from the page stored in preferences. loadFirstPage advances the page and starts a load,
 * loadData leaves fetching to the subclass's createLoader, applyResult turns the response into a
 * status code and persists the page, and onItemsReady appends the items. seenIds, fed through
 * accept, drops tasks whose resId was already seen until clearItems empties it.
 */
package com.dalneno.videopaper.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.config.ConfigConstants;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.rv.AdExtendRecyclerAdapter;
import com.dalneno.corelib.rv.BaseRecyclerViewHolder;
import com.dalneno.corelib.rv.ItemFilter;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.util.time.IntervalGuard;
import com.dalneno.corelib.util.time.TimeKeys;
import com.dalneno.videopaper.activity.view.VideoListParams;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.sdk.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseVideoDetailAdapter extends AdExtendRecyclerAdapter<DownloadTask> implements ItemFilter<DownloadTask> {

    private Set<String> seenIds = new HashSet<>();

    public VideoListParams requestParams;
    public boolean onNewIntent;
    public boolean openCommentInAdvance;
    public ShareDispatcher shareParams;
    private VideoDetailView.DeleteCallback callback;
    private Context activityContext;

    /**
     * suppressListeners is set, and the adapter registers itself as the ItemFilter, making accept
     * the filter for this adapter's items.
     */
    public BaseVideoDetailAdapter(Context context, int type) {
        super(context, type, true);
        suppressListeners = true;

        setItemFilter(this);
    }

    public DownloadTask getTask(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Returns null rather than throwing when the list is null or empty, or when the lookup fails,
     * for example for a position past the end.
     */
    public DownloadTask getItemSafe(int position) {
        try {
            if (items != null && items.size() > 0) {
                return items.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // Clearing seenIds along with the items lets a reloaded list accept the same resIds again.
        seenIds.clear();
    }

    @Override
    public void onItemsReady(List result) {
        // Null or empty results change nothing. Saved-page results go through appendItems and
        // reopen paging by clearing noMoreData; other results are added to items directly, without
        // calling accept here.
        if (result != null && result.size() > 0) {
            result = replaceAdvertItems(result);
            if (requestParams.count == ConfigConstants.DATA_TYPE_SAVED_PAGE) {
                filterNew(result);
                noMoreData = false;
            } else {
                items.addAll(result);
            }
            notifyDataSetChanged();
        }
    }

    public void setup(VideoListParams requestParams, boolean onNewIntent, ShareDispatcher shareParams, VideoDetailView.DeleteCallback callback) {
        this.requestParams = requestParams;
        this.onNewIntent = onNewIntent;
        openCommentInAdvance = requestParams.openCommentInAdvance;
        this.shareParams = shareParams;
        this.callback = callback;
        // An explicit startPage wins over the saved page; with neither, page is left as it is.
        if (requestParams.startPage > 0) {
            page = requestParams.startPage;
            Log.e("======", "======mPageIndex6666:" + page);
        } else if (requestParams.count == ConfigConstants.DATA_TYPE_SAVED_PAGE) {
            setPage(nextPageIndex(context));
        }
    }

    /**
     * 获得加载页码，间隔检查未通过时从第一页重新开始
     */
    public static int nextPageIndex(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        int pageIndex = helper.getSavedPage();
        // The window is 12 hours (12*60*60*1000 = 43,200,000 ms) on the COMMENT_TIP key. For
        // example, saved page 4 with the window elapsed gives 5; otherwise the result is 1 and the
        // time is marked, starting a new window.
        boolean enable = IntervalGuard.isElapsed(12 * 60 * 60 * 1000, TimeKeys.COMMENT_TIP);
        if (enable) {
            pageIndex += 1;
        } else {
            pageIndex = 1;
            IntervalGuard.markTime(TimeKeys.COMMENT_TIP);
        }
        return pageIndex;
    }

    public abstract ServerResponse<DownloadTask> createLoader();

    @Override
    protected ServerResponse<DownloadTask> loadData(Bundle params) {
        super.loadData(params);
        Log.e("======", "======00000executeAsync-page:" + page);
        // The value returned comes from the subclass's createLoader.
        return createLoader();
    }

    @Override
    protected int applyResult(ServerResponse result, boolean pageable) {
        super.applyResult(result, pageable);
        // Result codes are 0 for a successful non-empty page, -10 for success with no tasks, and
        // the server's result code on failure.
        int message = 0;
        // super.applyResult has applied the result (and stepped the page back on failure); a null
        // result gives code -11.
        if (result == null || !result.getStatus().isSuccess()) {
            message = result == null ? -11 : result.getStatus().getResultCode();
        } else {
            // In saved-page mode each successful page number is stored, so the next session can
            // continue from it through nextPageIndex.
            if (requestParams.count == ConfigConstants.DATA_TYPE_SAVED_PAGE) {
                PreferenceHelper helper = PreferenceHelper.getInstance(context);
                helper.setSavedPage(page);
            }
            List<DownloadTask> tasks = result.dataList;
            if (tasks == null || tasks.isEmpty()) {
                message = -10;
            }
        }
        // Once the end is reached, saved-page mode resets paging and stores that reset page, so
        // later sessions start over.
        if (noMoreData) {
            if (requestParams.count == ConfigConstants.DATA_TYPE_SAVED_PAGE) {
                resetPaging();
                PreferenceHelper helper = PreferenceHelper.getInstance(context);
                helper.setSavedPage(page);
            }
        }
        return message;
    }

    private void filterNew(List<DownloadTask> items) {
        appendItems(items);
    }

    @Override
    public void loadFirstPage(Bundle params) {
        // The current page is recorded before it changes; paging resets first if the end was
        // reached, then nextPage advances it before the load starts.
        pageBeforeLoad = page;
        if (noMoreData) {
            resetPaging();
        }
        nextPage();
        startLoad(params, false);
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, int i) {
        super.onBindItem(holder, i);

        Log.d("lh123", "showCommentFirstly:" + openCommentInAdvance);
        DownloadTask task = getTask(i);
        holder.setTag(task);

        View item_video_detail_rl = holder.findView(R.id.item_video_detail_rl);
        VideoDetailView videoDetailView = (VideoDetailView) holder.findView(R.id.item_video_detail);
        videoDetailView.setDataType(requestParams.count);
        videoDetailView.setFromType(requestParams.dataSourceType);
        // The activity context set through setContext is preferred; the adapter's own context is
        // used only when none was given.
        if (activityContext != null) {
            videoDetailView.setActivityContext(activityContext);
        } else {
            videoDetailView.setActivityContext(context);
        }
        videoDetailView.initByVideoDetail(task, true);
        videoDetailView.setCallback(callback);
        videoDetailView.setOnNewIntent(onNewIntent);
        videoDetailView.setOpenCommentInAdvance(openCommentInAdvance);
        videoDetailView.setSeekDuration(task.duration);
        videoDetailView.setTag(task);
        item_video_detail_rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoDetailView.setShareParams(shareParams);

        if (hiddenTopAndBottomMargin) {
            videoDetailView.setHiddenTopAndBottomMargin();
        }

        // openCommentInAdvance is cleared after the first bind, so only the first bound item opens
        // its comments in advance.
        if (openCommentInAdvance) {
            openCommentInAdvance = false;
        }
    }

    public boolean accept(List<DownloadTask> itemsTmp, DownloadTask item) {
        // Rejects null tasks and tasks whose resId is already in seenIds. The first time an id is
        // seen it is recorded and accepted, so a later duplicate is dropped.
        if (item == null || seenIds.contains(item.resId)) {
            return false;
        }
        seenIds.add(item.resId);
        return true;
    }

    private boolean hiddenTopAndBottomMargin = false;

    public void setContext(Context context) {
        activityContext = context;
    }
}
