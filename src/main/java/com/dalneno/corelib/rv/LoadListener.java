/*
 * Receives load start, success and error callbacks; EnhanceRecyclerAdapter skips them once it is
 * detached.
 */
package com.dalneno.corelib.rv;

/**
 * 列表数据加载状态监听器.
 */
public interface LoadListener {
    void onLoadStart(boolean isLoadMore);

    void onLoadCompleted(boolean noMoreData, int errorCode);

    void onLoadError(boolean isFirstTime, boolean listEmpty, int errorCode, String errorMsg);
}
