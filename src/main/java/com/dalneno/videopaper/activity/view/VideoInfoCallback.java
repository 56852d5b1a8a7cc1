/*
 * Reports the outcome of loading video info: a list of download tasks on success, or a failure
 * with no details.
 */
package com.dalneno.videopaper.activity.view;

import com.dalneno.corelib.model.DownloadTask;

import java.util.ArrayList;

public interface VideoInfoCallback {
    void onVideoInfoLoadedSuccess(ArrayList<DownloadTask> list);

    void onVideoInfoLoadedFail();
}
