/*
 * Fetches details for a set of video ids on a worker thread and reports the outcome to a
 * VideoInfoCallback through AppContextHolder.post. requestVideoDetail copies the ids, runs
 * VideoActionApi.fetchResourceDetails inside ThreadUtil.execute, and then posts one runnable that
 * picks success or failure. The callback therefore runs after the fetch, on the thread that
 * AppContextHolder.post targets rather than on the worker.
 */
package com.dalneno.videopaper.activity.presenter;

import android.content.Context;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.videopaper.activity.view.VideoInfoCallback;
import com.video.felink.videopaper.plugin.api.VideoActionApi;

import java.util.ArrayList;
import java.util.List;

/** Loads the details of the videos a page opens with, by their ids, off the main thread. */
public class VideoDetailPresenter {

    /**
     * Each request ends in exactly one call on this callback, either onVideoInfoLoadedSuccess or
     * onVideoInfoLoadedFail.
     */
    private final VideoInfoCallback callback;

    public VideoDetailPresenter(VideoInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Null or empty videoIds skip the network call entirely and end in onVideoInfoLoadedFail.
     */
    public void requestVideoDetail(final Context context, final long[] videoIds, int sourceType, String extraParam,
                                   String sessionId) {
        // The longs are boxed into a new list before the thread hop, so the worker reads its own
        // list; for example, {5, 9} becomes [5, 9].
        final List<Long> ids = new ArrayList<>();
        if (videoIds != null) {
            for (long id : videoIds) ids.add(id);
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // An empty list yields a null result, and the posted branch treats null as a
                // failure.
                final ServerResponse<DownloadTask> result = ids.isEmpty() ? null
                        : VideoActionApi.fetchResourceDetails(context, ids);
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a response, a successful status and at least one item. A
                        // successful response with an empty dataList still fails.
                        if (result != null && result.getStatus().isSuccess() && !result.dataList.isEmpty()) {
                            // The callback gets its own copy, so keeping or changing it leaves the
                            // response's dataList alone.
                            callback.onVideoInfoLoadedSuccess(new ArrayList<>(result.dataList));
                        } else {
                            callback.onVideoInfoLoadedFail();
                        }
                    }
                });
            }
        });
    }
}
