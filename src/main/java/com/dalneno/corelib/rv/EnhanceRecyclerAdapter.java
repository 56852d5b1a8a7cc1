/*
 * Paging adapter base. A call to loadFirstPage, loadNextPage or loadPage sets page, and startLoad
 * then runs the subclass's loadData through a LoadTask. In onResult, applyResult replaces or
 * appends the items, updates total, loaded and noMoreData, and refreshes the view; onLoadDone then
 * reports to the LoadListener. Only one load runs at a time; a request made meanwhile, or after
 * the adapter is detached, is dropped, and page returns to pageBeforeLoad. With autoLoadMore,
 * scrolling near the end notifies the LoadMoreListener.
 */
package com.dalneno.corelib.rv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dalneno.corelib.net.response.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量加载列表适配器:
 * 用于给RecyclerView分页加载提供数据.
 * <p/>
 * 使用方法: 1. 继承本类并重写loadData加载具体数据 2. 设置LoadListener, LoadMoreListener, ItemFilter列表适配过滤 3. 调用loadFirstPage等加载数据方法
 * <p/>
 * 工作原理:
 * - 自动加载功能:可以在创建适配器时，通过autoLoadMore参数指定是否启用，启用时会监听列表视图滚动情况，在滚动到列表末尾附近且还有数据时通知LoadMoreListener.
 * - 加载操作都会执行到loadData，由实现该方法的适配器执行实际的数据加载操作(例如连接服务器请求数据)
 * - 通过loadData加载数据结果，更新分页状态并刷新列表.
 *
 * @param <T> 列表适配器支持的对象类型
 */
public abstract class EnhanceRecyclerAdapter<T> extends BaseRecyclerAdapter {

    protected List<T> items = new ArrayList<>();

    //当前页码
    protected int page = 0;
    // The page before the caller's step, which a dropped or failed load goes back to.
    protected int pageBeforeLoad = 0;
    //分页大小
    protected int pageSize = 20;

    //条目总数
    protected int total = 0;
    /**
     * Count of items received since the last reset, taken before ItemFilter runs, so filtered-out
     * items still count against total.
     */
    protected int loaded = 0;
    //没有更多数据(滚动加载、数据判断等判定是否没有更多数据的标记)
    protected boolean noMoreData = false;
    //是否自动加载更多
    private boolean autoLoadMore = false;

    /**
     * Params of the latest startLoad that got past the detached check, including a request that
     * was then dropped because a load was running.
     */
    private Bundle lastParams;
    /**
     * Cleared after the first result, successful or not, so onLoadError can tell a first-load
     * failure apart.
     */
    private boolean initialLoad = true; //第一次加载

    private LoadTask<T> loadTask;
    private LoadMoreListener loadMoreListener;
    private LoadListener loadListener;
    private ItemFilter<T> itemFilter;

    /**
     * Set once the adapter leaves its RecyclerView, and nothing in this class clears it, so later
     * loads are refused and listener callbacks are skipped.
     */
    private boolean detached = false;

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param footTypeId  条目布局资源id
     * @param autoLoadMor 是否自动加载更多
     */
    public EnhanceRecyclerAdapter(Context context, int footTypeId, boolean autoLoadMor) {
        super(context, footTypeId);
        this.autoLoadMore = autoLoadMor;
    }


    /**
     * Unlike resetItems, this keeps page and noMoreData.
     */
    public void clearItems() {
        items.clear();
        total = 0;
        loaded = 0;
    }

    /**
     * 获得当前数据集合
     *
     * @return List<T>
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 重置条目列表.
     */
    public void resetItems() {
        items.clear();
        resetPaging();
        total = 0;
        loaded = 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获得数据列表指定项的对象
     *
     * @param position 索引
     * @return boxItem 条目对象
     */
    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * 加载第一页
     *
     * @param params 特定于应用的参数，将在loadData中处理，本方法不会处理该参数
     */
    public void loadFirstPage(Bundle params) {
        // Example: from page 3, page becomes 1 and the result replaces the list; if the load is
        // refused, page goes back to 3.
        pageBeforeLoad = page;
        resetPaging();
        nextPage();
        startLoad(params, false);
    }

    /**
     * 加载下一页(用于加载更多等场景).
     *
     * @param params 特定于应用的参数，将在loadData中处理，本方法不会处理该参数
     */
    public void loadNextPage(Bundle params) {
        // Example: page 2 becomes 3 and the result is appended; a refused or failed load puts page
        // back to 2.
        pageBeforeLoad = page;
        nextPage();
        startLoad(params, true);
    }

    /**
     * 加载指定页。
     *
     * @param params 特定于应用的参数，将在loadData中处理，本方法不会处理该参数
     * @param page   页码: 如果页码为0则加载当前页码
     */
    public void loadPage(Bundle params, int page) {
        pageBeforeLoad = this.page;
        // Page 0 reloads the current page; either way, the result replaces the list.
        if (page != 0) {
            this.page = page;
        }
        startLoad(params, false);
    }

    /**
     * @param params 加载参数(由子类定义使用该参数)
     * @param next   是否是加载下一页, 否则是加载当前页(用于刷新时).
     */
    protected synchronized void startLoad(Bundle params, boolean next) {
        // A detached adapter starts nothing and undoes the caller's page step.
        if (detached) {
            page = pageBeforeLoad;
            return;
        }
        lastParams = params;
        // Only one load runs at a time: the new request is dropped, not queued, and its page step
        // is undone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            page = pageBeforeLoad;
            return;
        }
        // LoadTask.execute throws unless the task is PENDING, so a finished task is replaced,
        // while one that never ran is reused.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.PENDING) {
            loadTask = new LoadTask<>();
        }

        if (loadListener != null && !detached) {
            loadListener.onLoadStart(next);
        }

        // Copied to final locals for use inside the callback.
        final boolean append = next;
        // A request dropped while this load runs may overwrite pageBeforeLoad, so the value from
        // this call is restored before applyResult uses it for rollback.
        final int undoPage = pageBeforeLoad;
        loadTask.setCallback(new LoadTaskCallback<T>() {
            @Override
            public ServerResponse<T> fetch(Bundle params) {
                // Runs off the main thread; an exception from loadData becomes null, which
                // applyResult reports as code -11.
                try {
                    return loadData(params);  //在子类中实现加载
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResult(ServerResponse<T> data) {
                //加载总数
                if (data != null
                        && data.getStatus().isSuccess() && data.getPageInfo() != null) {
                    total = data.getPageInfo().recordCount;
                }
                //执行具体数据结果处理,并整理状态
                pageBeforeLoad = undoPage;
                int code = applyResult(data, append);
                onLoadDone(code, data);
            }
        });
        loadTask.execute(params);
    }

    /**
     * 结果接收处理.
     *
     * @param resultCode 结果代码，0为成功，-10表示没有新数据
     * @param data       加载任务返回的数据
     */
    public void onLoadDone(int resultCode, ServerResponse<T> data) {
        // Only code 0 counts as completed; -10 (success with no items) goes to onLoadError like a
        // failure.
        if (resultCode == 0) {
            if (loadListener != null && !detached) {
                loadListener.onLoadCompleted(noMoreData, resultCode);
            }
        } else { //回调Listener.onLoadError处理异常
            if (loadListener != null && !detached) {
                // A null response is reported with the message unknown.
                loadListener.onLoadError(initialLoad, isListEmpty(), resultCode, data == null ? "unknown" : data.getStatus().getMessage());
            }
        }
        initialLoad = false;
    }

    /**
     * 具体加载数据实现：
     * 子类实例化该基类时，重写此方法实现具体加载数据细节
     *
     * @return 加载结果
     */
    protected ServerResponse<T> loadData(Bundle params) {
        return null;
    }


    /**
     * 附加到视图触发的方法.
     *
     * @param recyclerView recycler view
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A new scroll listener is added on each attach while autoLoadMore is on.
        if (autoLoadMore) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A dy of 0, as in a layout pass, still runs the check below.
                    if (dy < 0) return; //scrolling up will do nothing

                    int lastVisibleItemPosition = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = ((LinearLayoutManager) layoutManager);
                        // For linear and grid managers the compared position is the first visible
                        // item; other managers leave it at 0.
                        lastVisibleItemPosition = lm.findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) layoutManager;
                        int[] lastVisibleItemPositions = lm.findFirstVisibleItemPositions(null);
                        // Takes the first visible position of the last span.
                        lastVisibleItemPosition = lastVisibleItemPositions[((StaggeredGridLayoutManager) layoutManager).getSpanCount() - 1];

                        int spanCount = lm.getSpanCount();

                    }
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager glm = (GridLayoutManager) layoutManager;
                        int spanCount = glm.getSpanCount();
                    }
                    // Example: 40 items with 8 child views trigger once the compared position
                    // reaches 32, provided no load is running and the end has not been reached.
                    boolean isLoadMore = !isLoading() && !hasNoMoreData() &&
                            (totalItemCount - visibleItemCount) <= lastVisibleItemPosition;

                    if (isLoadMore) {
                        if (loadMoreListener != null) {
                            // Only notifies; the listener must start the load, and isLoading then
                            // stops repeat triggers.
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            });
        }
    }


    /**
     * 从列表分离触发的方法.
     *
     * @param recyclerView recycler view
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A load already running still updates the items and the view when it finishes; only the
        // listener callbacks are skipped.
        detached = true;
    }

    /**
     * 记录下一页.
     */
    protected void nextPage() {
        page++;
    }

    protected void prevPage() {
        // Never goes below 0.
        page = (page <= 0) ? page = 0 : page - 1;
    }

    /**
     * 重置页码和停止标记.
     */
    protected void resetPaging() {
        // Page 0 means nothing is loaded yet; the next nextPage gives 1.
        page = 0;
        noMoreData = false;
    }

    protected boolean hasNoMoreData() {
        return noMoreData;
    }


    private void updateEndState() {
        //有总数记录时根据已加载数量和页码判断
        if (total > 0) {
            // Example with total 45 and pageSize 20: page 2 gives 40 < 45, so more data remains,
            // while page 3 gives 60 and ends the list. Without a total, nothing changes here.
            noMoreData = (loaded >= total);
            if (!noMoreData) {
                noMoreData = !(page * pageSize < total);
            }
        }
    }

    private void updateEndFromList(List<T> newList) {
        if (total > 0) {
            updateEndState();
            return;
        }
        // Without a total, a missing or short page, such as 15 items of 20, marks the end.
        if (newList == null || newList.size() < pageSize) {
            noMoreData = true;
        }
    }

    ////results utils

    private List<T> filterNew(List<T> list) {
        // With no filter, a null list passes through, and appendItems skips it.
        if (itemFilter == null) {
            return list;
        }
        List<T> filtered = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                // The filter sees only items already in the list, not earlier items of the same
                // batch.
                if (itemFilter.accept(items, t)) {
                    filtered.add(t);
                }
            }
        }
        return filtered;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void appendItems(List<T> newList) {
        // The end state is checked both before and after adding, so both the batch size and the
        // updated loaded count are considered.
        updateEndFromList(newList);
        if (newList != null) {
            loaded += newList.size();
            //执行过滤
            newList = filterNew(newList);
            items.addAll(newList);
        }
        updateEndState();
    }

    public void onItemsReady(List<T> items) {

    }

    protected void replaceItems(List<T> newList) {
        items.clear();
        // loaded restarts from the new list's size.
        loaded = 0;
        appendItems(newList);
    }

    /**
     * 处理加载到的结果集.
     *
     * @param data   结果对象
     * @param append 是否追加
     */
    protected int applyResult(ServerResponse<T> data, boolean append) {
        // Codes: 0 means items arrived, -10 a success with no items, -11 no response, and anything
        // else is the server's status code.
        int resultCode = -10; //-10 表示没有新数据
        if (data != null && data.getStatus().isSuccess()) {
            List<T> list = data.dataList;
            if (list != null && !list.isEmpty()) {
                if (append) { //执行新加逻辑
                    appendItems(list);
                } else { //执行刷新逻辑(来自刷新的情况)
                    replaceItems(list);
                }
                resultCode = 0;
            } else { //没有数据的情况
                // A refresh with no items empties the list and resets page to 0; an empty append
                // marks the end when there is no total.
                if (!append) {
                    resetItems();
                } else {
                    appendItems(list);
                }
            }
            // The view is refreshed only on success; a failure leaves the list untouched.
            notifyDataSetChanged();
        } else {
            // Rolls page back so the same page is requested again next time.
            page = pageBeforeLoad;
            resultCode = data == null ? -11 : data.getStatus().getResultCode();
        }
        return resultCode;
    }

    /**
     * 列表是否正在加载中，用于避免重复加载(如：滚动加载更多中调用加载数据等，用于防止重复).
     *
     * @return 是否正在加载
     */
    public boolean isLoading() {
        // True only while the task is RUNNING, from execute until its result is delivered.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.PENDING
                && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }


    public boolean isListEmpty() {
        return items.isEmpty();
    }


    public Bundle getLastParams() {
        return lastParams;
    }

    public int getTotal() {
        return total;
    }

    ////listeners

    public void setLoadMoreListener(LoadMoreListener l) {
        this.loadMoreListener = l;
    }

    public void setLoadListener(LoadListener l) {
        this.loadListener = l;
    }

    public void setItemFilter(ItemFilter<T> l) {
        this.itemFilter = l;
    }


}
