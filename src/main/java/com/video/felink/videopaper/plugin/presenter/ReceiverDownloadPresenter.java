/*
 * Drives a wallpaper video download through a forwarding service in the host package, sending
 * commands as explicit intents and reading task state through DownloadForwardClient.
 * updateProgress must run first: it derives the title, save location, task key, extra info map and
 * icon path from a DownloadTask, marks the presenter ready and reports the service's current
 * state. onPause then acts as a toggle on the callback's current state, starting, pausing or
 * resuming the task. removeTask re-reads state and progress and pushes them to the callback. All
 * instances share one broadcast receiver, registered on first construction.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.corelib.widget.download.DownloadStateCallback;
import com.dalneno.videopaper.cachekey.CacheKeys;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.video.dalneno.videopaper.plugin.dowload.DownloadForwardClient;
import com.video.dalneno.videopaper.plugin.receiver.PluginPandahomeDownloadReceiver;

import java.io.File;
import java.util.HashMap;

public class ReceiverDownloadPresenter extends DownloadReceiverBase {
    /**
     * Built in updateProgress from the video type and resource id and sent as the additionInfo
     * extra on every start request; null until updateProgress runs.
     */
    HashMap<String, String> additionInfo;
    /**
     * Task keys started from the ready state (-3) in onPause, each mapped to 0; removeTask uses
     * this to override the displayed state for those keys.
     */
    HashMap<String, Integer> pendingStates = new HashMap<String, Integer>();
    DownloadTask item;
    String downloadUrl;
    String title;
    String savedDir;
    String savedName;
    String taskId;
    String iconPath;
    /**
     * Static, so one receiver serves every instance; it is registered with the first instance's
     * context and is reset to null after a failed registration, letting the next constructor try
     * again.
     */
    static PluginPandahomeDownloadReceiver downloadReceiver;
    public ReceiverDownloadPresenter(DownloadStateCallback callback) {
        super(callback);
        if (downloadReceiver == null) {
            try {
                downloadReceiver = new PluginPandahomeDownloadReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getAction());
                callback.getContext().registerReceiver(downloadReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
                downloadReceiver = null;
            }
        }
    }

    public static void pauseDownload(Context context, String identification) {
        // setPackage makes the service intent explicit, which Android requires for startService
        // from API 21 on; the operation extra selects pause.
        Intent intent = new Intent(AppConfig.HOST_PACKAGE_NAME + ".FORWARD_SERVICE");
        intent.setPackage(AppConfig.HOST_PACKAGE_NAME);
        intent.putExtra("identification", identification);
        intent.putExtra("isSilent23G", true);
        intent.putExtra("operation", "pause");
        context.startService(intent);
    }

    public static void resumeDownload(Context context, String identification) {
        Intent intent = new Intent(AppConfig.HOST_PACKAGE_NAME + ".FORWARD_SERVICE");
        intent.setPackage(AppConfig.HOST_PACKAGE_NAME);
        intent.putExtra("identification", identification);
        intent.putExtra("isSilent23G", true);
        intent.putExtra("operation", "continue");
        context.startService(intent);
    }

    @Override
    public void updateProgress(DownloadTask task, int videoType) {
        this.item = task;
        downloadUrl = task.videoUrl;
        // use the author name unless it is empty or the default one and a secondary name exists
        if (TextUtils.isEmpty(task.authorName) || "Contoso".equals(task.authorName)) {
            if (!TextUtils.isEmpty(task.secondaryName)) {
                this.title = task.secondaryName;
            } else {
                // Reached when the author is empty or the default name and there is no secondary
                // name, so the title can end up empty.
                this.title = task.authorName;
            }
        } else {
            this.title = task.authorName;
        }
        // taskId is built from savedName, the resource id and videoType, so savedName must be
        // computed before it.
        savedDir = CacheKeys.selectKeyPrefix(false);
        savedName = CacheKeys.joinKeyParts(task.resId + "", task.title);
        taskId = VideoParams.buildThemeKey(savedName, task.resId+ "", videoType);
        additionInfo = VideoParams.buildVideoMap(videoType, String.valueOf(task.resId));
        // Cleared before validation so that a failed update leaves the presenter not ready; it
        // becomes true only at the end of the method.
        ready = false;
        // -1 while preparing, -2 for invalid data, -3 once the task is ready
        callback.updateState(-1);

        // Looks for a cached image to use as the download icon: the preview image first, then the
        // thumbnail when no preview file exists. Any exception leaves savedFile empty, so the
        // drawable fallback is used.
        String savedFile = "";
        try {
            File wallpaper =
                    ImageLoader.getInstance().getDiskCache()
                            .get(task.previewUrl);
            if (wallpaper != null && wallpaper.exists()) {
                savedFile = ImageLoader.getInstance().getDiskCache()
                        .get(task.previewUrl).getAbsolutePath();
            }
            if (!FileUtils.isFileExist(savedFile)) {
                wallpaper =
                        ImageLoader.getInstance().getDiskCache()
                                .get(task.thumbUrl);
                if (wallpaper != null && wallpaper.exists()) {
                    savedFile =
                            ImageLoader.getInstance()
                                    .getDiskCache().get(task.thumbUrl)
                                    .getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iconPath = "drawable:"
                + "downloadmanager_wallpaper_icon";
        if (FileUtils.isFileExist(savedFile)) {
            iconPath = savedFile;
        }
        // With no task key or URL the callback gets -2, a toast is shown and the method returns
        // before the state query, leaving ready false.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(downloadUrl)) {
            callback.updateState(-2);
            ToastUtils.showToast("初始化数据失败！");
            return;
        }


        // The state lookup runs on a worker thread and its result is posted back through
        // AppContextHolder; a service state of 3 is reported as -4, and any other value is passed
        // on unchanged.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final int state =
                        DownloadForwardClient.getInstance(callback.getContext())
                                .getState(taskId);
                AppContextHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        if (state == 3) {
                            callback.updateState(-4);
                        } else {
                            callback.updateState(state);
                        }
                    }
                });
            }
        });
        // Set without waiting for the query; the posted service state reaches the callback
        // separately when it arrives.
        ready = true;
        callback.updateState(-3);
    }

    @Override
    public void onDownloadFinished() {
        // Records the wallpaper for the last task passed to updateProgress; nothing is saved if
        // updateProgress never ran.
        super.onDownloadFinished();
        if (item != null) {
            CacheKeys.saveWallpaper(item);
        }
    }

    @Override
    public void onResume() {
        // Sends a pause request for the current task key; onPause calls this when the current
        // state is 0.
        pauseDownload(callback.getContext(), taskId);
    }

    @Override
    public String getAction() {
        // Broadcast action the shared receiver is registered for, built from the host package
        // name.
        return AppConfig.HOST_PACKAGE_NAME+
                "_APK_DOWNLOAD_STATE";
    }
    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void startDownload(Context context, boolean isSilent, String identification, int fileType,
                              String downloadUrl, String title, String savedDir, String savedName,
                              String iconPath, String rtags, int sp,String disId) {
        // Builds an explicit start request for the host forwarding service; any exception is
        // printed and swallowed, so the callback state is left as it was.
        try {
            Intent intent =
                    new Intent(AppConfig.HOST_PACKAGE_NAME + ".FORWARD_SERVICE");
            intent.setPackage(AppConfig.HOST_PACKAGE_NAME);
            if (isSilent) {
                intent.putExtra("isSilent23G", true);
            }
            intent.putExtra("identification", identification);
            intent.putExtra("fileType", fileType);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("title", title);
            // A non-empty savedDir field from updateProgress overrides the argument (argument A
            // with field B sends B); savedName below follows the same rule.
            if (TextUtils.isEmpty(this.savedDir)) {
                intent.putExtra("savedDir", savedDir);
            } else {
                intent.putExtra("savedDir", this.savedDir);
            }
            intent.putExtra("iconPath", iconPath);
            intent.putExtra("additionInfo", additionInfo);
            intent.putExtra("sp", sp);
            intent.putExtra("disId",disId);
            Log.i("dltrace", "startDownload:savedDir:" + intent.getStringExtra("savedDir"));
            if (TextUtils.isEmpty(this.savedName)) {
                intent.putExtra("savedName", savedName);
            } else {
                intent.putExtra("savedName", this.savedName);
            }
            intent.putExtra("sub_download_info_list", getTag());
            Log.i("dltrace", "startDownload:savedName:" + intent.getStringExtra("savedName"));
            context.getApplicationContext().startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        // Picks the action from the callback's current state: 7, 6 or -3 start a new download with
        // fileType -1 and no icon, tags or disId; 0 sends a pause through onResume; 1 resumes; -4
        // is reapplied to the callback; any other state does nothing.
        int oldState = callback.getCurrentState();
        if (oldState == 7
                || oldState == 6 ||
                oldState == -3) {

                    startDownload(
                            AppContextHolder.getApplicationContext(),
                            false,
                            taskId,
                            -1,
                            downloadUrl,
                            title,
                            savedDir,
                            savedName,
                            null, null, 0,null);
        } else {
            if (oldState == 0) {
                onResume();
            } else if (oldState == 1) {
                resumeDownload(callback.getContext(), taskId);
            } else if (oldState == -4) {
                callback.updateState(oldState);
            }
        }
        // A task started from the ready state is remembered with pending state 0, so a later
        // removeTask for that key shows 0 unless the service already reports 6.
        if (oldState == -3) {
            pendingStates.put(taskId, 0);
        }
    }

    @Override
    public void removeTask(final String key) {
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final int state = DownloadForwardClient.getInstance(callback.getContext()).getState(taskId);
                final int progress = DownloadForwardClient.getInstance(callback.getContext()).getProgress(taskId);
                AppContextHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        if (state == 1) {
                            callback.setCurrentState(1,
                                    progress);
                        } else if (state == 0) {
                            callback.setCurrentState(0,
                                    progress);
                        } else if (state == 4) {
                            callback.setCurrentState(4,
                                    progress);
                        } else {
                            callback.setCurrentState(-1, 0);
                        }
                        // A pending key overrides that first update: service state 6 is shown as 4
                        // with progress, and any other state as the stored pending value. Example:
                        // key pending, service state 2 gives setCurrentState(-1, 0), then
                        // setCurrentState(0, progress). The lookup uses key, while the query used
                        // taskId.
                        if (pendingStates.containsKey(key)) {
                            if (state == 6) {
                                callback.setCurrentState(4,
                                        progress);
                            } else {
                                Integer pendingKeyState = pendingStates.get(key);
                                callback.setCurrentState(pendingKeyState,
                                        progress);
                            }
                        }
                    }
                });
            }
        });
    }
}
