/*
 * Response handler that acts only on error code 8: it refreshes the session on a pool thread and
 * then posts a "please retry" toast. Every other code is ignored.
 */
package com.video.felink.videopaper.plugin.api;

import com.dalneno.util.ThreadPool;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.net.base.ResponseHandler;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.account.SessionHelper;

public class RetryHandler extends ResponseHandler {

    @Override
    public void onErrorCode(int code) {
        // 错误码 8：在后台刷新会话，然后提示用户重试
        if (code == 8) {
            ThreadPool.runConcurrent(new Runnable() {
                @Override
                public void run() {
                    SessionHelper.refreshSession(AppContextHolder.getContext());
                    // The toast is posted back through AppContextHolder because this code runs on
                    // the pool thread, and it is posted only after refreshSession returns.
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.please_retry));
                        }
                    });

                }
            });
        }
    }
}
