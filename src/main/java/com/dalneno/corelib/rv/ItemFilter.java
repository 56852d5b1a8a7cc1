/*
 * Decides for each new item whether to add it, given the current list.
 */
package com.dalneno.corelib.rv;

import java.util.List;

/**
 * 用于在将列表项添加到数据列表前进行过滤.
 */
public interface ItemFilter<T> {
    boolean accept(List<T> list, T newItem);
}
