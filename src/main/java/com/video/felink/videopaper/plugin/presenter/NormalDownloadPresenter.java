/*
 * Builds a download record for a video task and reports the record's download state through the
 * DownloadStateCallback given to the constructor. updateProgress derives an identification from
 * the task's resource id and title, attaches video JSON as addition info, looks up any existing
 * normal download with that identification, and stores the record in downloadInfo and taskId.
 * onPause then acts on the callback's current state: it starts a download from the stored record,
 * pauses it, continues it, or re-reports completion. Because onPause and onResume read
 * downloadInfo and taskId, updateProgress must have stored a valid record first; onResume also
 * waits for the ready flag.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.corelib.widget.download.DownloadStateCallback;
import com.dalneno.videopaper.sdk.R;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.AbstractDownloadManager;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadManager;

/**
 * 用于下载视频presenter
 *
 */
public class NormalDownloadPresenter extends DownloadReceiverBase {

    /**
     * Identification of the current download, set only by a successful updateProgress; onPause and
     * onResume pause or continue the task through it.
     */
    public String taskId;
    /**
     * Record from the last successful updateProgress. onPause reads every start parameter from it,
     * so it must be non-null before onPause reaches its start branch.
     */
    private BaseDownloadInfo downloadInfo;

    public NormalDownloadPresenter(DownloadStateCallback callback) {
        super(callback);
    }

    @Override
    public void updateProgress(DownloadTask task, int wpLocalCode) {
        // Key and identification both come from the resource id and title, so the same task always
        // gets the same identification and the lookup below finds a download that was started
        // earlier.
        String videoKey = VideoParams.buildKey(task.resId + "", task.title);
        String identification = VideoParams.buildAtKey(videoKey, task.resId + "");
        BaseDownloadInfo info = new BaseDownloadInfo(identification, 0, task.videoUrl, task.title,
                AppConfig.VIDEO_DOWNLOAD_DIR, videoKey, null);
        info.setAdditionInfo(VideoParams.buildVideoJson(wpLocalCode, String.valueOf(task.resId)));
        // ready stays false until a valid record is stored, and onResume does nothing while it is
        // false.
        ready = false;
        callback.updateState(-1);
        String id = info.getIdentification();
        String downloadUrl = info.getDownloadUrl();
        // A task without a video URL fails this check and reports -2 with a toast; taskId and
        // downloadInfo then keep their earlier values.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(downloadUrl)) {
            this.downloadInfo = info;
            taskId = id;
            DownloadManager.getInstance(AppContextHolder.getApplicationContext()).getNormalDownloadTask(taskId, new AbstractDownloadManager.ResultCallback() {
                @Override
                public void getResult(Object result) {
                    // Only a BaseDownloadInfo result is reported. Any other result, including
                    // null, updates nothing. Example: a stored state of 3 is reported as -4, and a
                    // state of 1 is passed on as 1.
                    if (result instanceof BaseDownloadInfo) {
                        int state = ((BaseDownloadInfo) result).getState();
                        // 进度100%
                        if (state == 3) {
                            callback.updateState(-4);
                        } else {
                            callback.updateState(state);
                        }

                    }
                }
            });
            ready = true;
            // onPause treats -3 as a request to start the download from the record stored above.
            callback.updateState(-3);
        } else {
            callback.updateState(-2);
            ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.download_init_data_failed));
        }

    }

    @Override
    public void startDownload(final Context context,final boolean silent, final String identification, final int fileType, final String downloadUrl, final String title, final String savedFolder,
                              final String savedName, final String previewUrl, final String additionInfo, final int expectedTaskKind,
                              final String alternateDownloadUrl) {
        // Runs on a background thread, so the task is added after this method returns.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                BaseDownloadInfo info = new BaseDownloadInfo(identification, fileType, downloadUrl, title, savedFolder, savedName, previewUrl);
                // Addition info from the stored record wins over the parameter. This keeps the
                // video JSON from updateProgress when onPause passes null here.
                if (NormalDownloadPresenter.this.downloadInfo != null) {
                    info.setAdditionInfo(NormalDownloadPresenter.this.downloadInfo.getAdditionInfo());
                } else {
                    info.setAdditionInfo(additionInfo);
                }
                // The addition info is written to the manager before the task is added.
                DownloadManager.getInstance(AppContextHolder.getContext()).modifyAdditionInfo(info);
                DownloadManager.getInstance(context).addNormalTask(info, null);
            }
        });
    }

    @Override
    public void removeTask(String identification) {
        // Removes nothing; this looks up the task and passes its state to setCurrentState. States
        // 1, 0 and 4 are passed with their progress. A null result or any other state is passed as
        // -1 with progress 0.
        DownloadManager.getInstance(AppContextHolder.getApplicationContext()).getNormalDownloadTask(identification, new AbstractDownloadManager.ResultCallback() {
            @Override
            public void getResult(Object result) {
                if (result == null) {
                    callback.setCurrentState(-1, 0);
                } else if (result != null && result instanceof BaseDownloadInfo) {
                    BaseDownloadInfo info = (BaseDownloadInfo) result;
                    int progress = info.progress;
                    int state = info.getState();
                    if (state == 1) {
                        callback.setCurrentState(1, progress);
                    } else if (state == 0) {
                        callback.setCurrentState(0, progress);
                    } else if (state == 4) {
                        callback.setCurrentState(4, progress);
                    } else {
                        callback.setCurrentState(-1, 0);
                    }
                }
            }
        });
    }

    @Override
    public String getAction() {
        // VideoDetailItemPresenter registers its receiver for the same action string.
        return "com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE";
    }

    @Override
    public void onPause() {
        // onPause works as a toggle on the callback's state: 7, 6 or -3 start the download, 0
        // pauses it, 1 continues it, and -4 is sent again.
        final int currentState = callback.getCurrentState();
        if (currentState == 7 || currentState == 6 || currentState == -3) {
            startDownload(AppContextHolder.getApplicationContext(),false, downloadInfo.getIdentification(), downloadInfo.getFileType(),
                    downloadInfo.getDownloadUrl(), downloadInfo.getTitle(), downloadInfo.getSavedDir(),
                    downloadInfo.getSavedName(),
                    downloadInfo.getIconPath(), null, 0,
                    null);
        } else if (currentState == 0) {
            DownloadManager.getInstance(AppContextHolder.getApplicationContext()).pauseNormalTask(taskId, null);
        } else if (currentState == 1) {
            DownloadManager.getInstance(AppContextHolder.getApplicationContext()).continueNormalTask(taskId, null);
        } else if (-4 == currentState) {
            callback.updateState(currentState);
        }
    }

    @Override
    public void onResume() {
        if (!ready) {
            return;
        }
        // Once a record is ready, resuming pauses the task with the current taskId.
        DownloadManager.getInstance(AppContextHolder.getApplicationContext()).pauseNormalTask(taskId, null);
    }

}
