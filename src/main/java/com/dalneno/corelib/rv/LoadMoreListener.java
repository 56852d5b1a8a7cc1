/*
 * Notified when scrolling nears the list end while more data may exist.
 */
package com.dalneno.corelib.rv;

/**
 * 用于滚动监听，滚动到底部时触发加载操作.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
