/*
 * LoadTask calls fetch through ThreadUtil.execute, then passes its result to onResult through
 * AppContextHolder.post.
 */
package com.dalneno.corelib.rv;

import android.os.Bundle;

import com.dalneno.corelib.net.response.ServerResponse;

/**
 * 加载任务回调接口.
 *
 * @param <T> 结果数据列表的对象类型，通常为某实体
 */
public interface LoadTaskCallback<T> {
    ServerResponse<T> fetch(Bundle params);
    void onResult(ServerResponse<T> result);
}
