/*
 * One-shot loader that runs the callback's fetch through ThreadUtil, then posts the result to
 * onResult through AppContextHolder. It reports PENDING, RUNNING and FINISHED using
 * AsyncTask.Status values, though it is not itself an AsyncTask.
 */
package com.dalneno.corelib.rv;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.util.ThreadUtil;

/**
 * 加载任务，使用方法：
 * - 实例化task：创建实例
 * - 设置回调:callback
 * - 执行:execute
 * <p>
 * execute后在后台线程执行callback的fetch，完成后通过post回调onResult进行数据效果的展现
 *
 * @param <T> 结果数据列表的对象类型，通常为某实体
 */
public class LoadTask<T> {

    private LoadTaskCallback<T> callback;
    private AsyncTask.Status status;
    private Bundle params;

    public LoadTask() {
        this.status = AsyncTask.Status.PENDING;
    }

    public AsyncTask.Status getStatus() {
        return status;
    }

    public void setCallback(LoadTaskCallback<T> callback) {
        this.callback = callback;
    }

    public void execute(Bundle params) {
        // A task runs only once; callers create a new one for each load.
        if (status != AsyncTask.Status.PENDING) {
            throw new IllegalStateException("task has been run!");
        }
        status = AsyncTask.Status.RUNNING;
        this.params = params;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    private void runTask() {
        status = AsyncTask.Status.RUNNING;
        // The callback must be set before execute; without one, the status stays RUNNING and no
        // result is delivered.
        if (callback != null) {
            final ServerResponse<T> result = callback.fetch(params);
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    // FINISHED is set just before onResult, so isLoading checks made inside
                    // onResult already see the load as done.
                    status = AsyncTask.Status.FINISHED;
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }
}
