/*
 * Drives a wallpaper video download through the local PluginDownloadServerService, sending
 * commands as explicit intents and reading task state and progress through DownloadTaskQuery.
 * updateProgress must run first: it sets the title, save location, task key and extra info from a
 * DownloadTask and reports the current state. onPause then starts, pauses or resumes the task
 * depending on the callback's current state, and removeTask refreshes the displayed state and
 * progress. Tasks started from the ready state are kept in pendingStates, so removeTask can show
 * them as pending.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.corelib.widget.download.DownloadStateCallback;
import com.dalneno.videopaper.cachekey.CacheKeys;
import com.video.dalneno.videopaper.plugin.dowload.DownloadTaskQuery;
import com.video.dalneno.videopaper.plugin.dowload.PluginDownloadServerService;

import java.util.HashMap;

public class ServiceDownloadPresenter extends DownloadReceiverBase {
    public ServiceDownloadPresenter(DownloadStateCallback callback) {
        super(callback);
    }

    /**
     * Extra info map built from the video type and resource id and sent on each start request;
     * null until updateProgress runs.
     */
    HashMap<String, String> additionInfo;
    HashMap<String, Integer> pendingStates = new HashMap<String, Integer>();
    DownloadTask item;
    String downloadUrl;
    String title;
    String savedDir;
    String savedName;
    String taskId;

    /**
     * The intent names the service class directly, so it is explicit; the operation extra selects
     * pause.
     */
    public static void pauseDownload(Context context, String identification) {
        Intent intent = new Intent(context, PluginDownloadServerService.class);
        intent.putExtra("identification", identification);
        intent.putExtra("operation", "pause");
        context.startService(intent);
    }

    public static void resumeDownload(Context context, String identification) {
        Intent intent = new Intent(context, PluginDownloadServerService.class);
        intent.putExtra("identification", identification);
        intent.putExtra("operation", "continue");
        context.startService(intent);
    }

    @Override
    public void updateProgress(DownloadTask task, int videoType) {
        this.item = task;
        downloadUrl = task.videoUrl;
        title = task.title;
        savedDir = CacheKeys.selectKeyPrefix(false);
        savedName = CacheKeys.joinKeyParts(task.resId + "", task.title);
        // The task key comes from savedName and the resource id only, so it must be built after
        // savedName; videoType feeds only additionInfo.
        taskId = VideoParams.buildAtKey(savedName, task.resId+ "");
        additionInfo = VideoParams.buildVideoMap(videoType, String.valueOf(task.resId));
        // Stays false if validation fails below; it becomes true only after the state query is
        // scheduled.
        ready = false;
        // -1 while preparing, -2 for invalid data, -3 once the task is ready
        callback.updateState(-1);
        // A missing key or URL reports -2 and shows a toast, returning without querying the
        // service.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(downloadUrl)) {
            callback.updateState(-2);
            ToastUtils.showToast("初始化数据失败！");
            return;
        }


        // Worker-thread lookup whose result is posted back; a stored state of 3 is reported as -4,
        // and other states pass through.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final int state =
                        DownloadTaskQuery.getInstance(callback.getContext())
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
        ready = true;
        callback.updateState(-3);
    }

    @Override
    public void onDownloadFinished() {
        super.onDownloadFinished();
        // Saves the wallpaper record for the item from the last updateProgress call; skipped when
        // none was set.
        if (item != null) {
            CacheKeys.saveWallpaper(item);
        }
    }

    @Override
    public void onResume() {
        // Pause request for the current key; onPause uses this for state 0.
        pauseDownload(callback.getContext(), taskId);
    }

    @Override
    public String getAction() {
        return "com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE";
    }

    @Override
    public void startDownload(Context context,boolean isSilent, String identification, int fileType,
                              String downloadUrl, String title, String savedDir, String savedName,
                              String iconPath, String rtags, int sp,String disId) {
        Log.i("dltrace","addTask:modified");
        try {
            Intent intent =
                    new Intent(context, PluginDownloadServerService.class);
            // Fixes the package to this app, so the intent is delivered only within it.
            intent.setPackage(context.getPackageName());
            if (isSilent) {
                intent.putExtra("isSilent23G", true);
            }
            intent.putExtra("identification", identification);
            // fileType is always sent as -1 whatever the argument, and iconPath and rtags are not
            // sent at all.
            intent.putExtra("fileType", -1);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("title", title);
            intent.putExtra("additionInfo", additionInfo);
            intent.putExtra("sp", sp);
            intent.putExtra("disId",disId);
            // Non-empty savedDir and savedName fields from updateProgress take precedence over the
            // arguments, which serve only as fallbacks.
            if (TextUtils.isEmpty(this.savedDir)) {
                intent.putExtra("savedDir",savedDir);
            } else {
                intent.putExtra("savedDir", this.savedDir);
            }
            Log.i("dltrace", "startDownload:savedDir:" +intent.getStringExtra("savedDir"));
            if (TextUtils.isEmpty(this.savedName)) {
                intent.putExtra("savedName", savedName);
            } else {
                intent.putExtra("savedName", this.savedName);
            }
            Log.i("dltrace", "startDownload:savedName:" + intent.getStringExtra("savedName"));
            // Exceptions while building or starting the intent are printed and swallowed.
            context.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        // States 7, 6 or -3 start the download through the callback's context with an empty disId;
        // 0 pauses via onResume, 1 resumes, -4 is reapplied to the callback, and other states do
        // nothing.
        int oldState = callback.getCurrentState();
        if (oldState == 7
                || oldState == 6 ||
                oldState == -3) {
                    startDownload(callback.getContext(),false, taskId, -1,
                            downloadUrl, title,
                            savedDir, savedName,
                            null, null, 0,"");
        } else {
            if (oldState == 0) {
                onResume();
            }else if (oldState == 1) {
                resumeDownload(callback.getContext(), taskId);
            } else if (oldState == -4) {
                callback.updateState(oldState);
            }
        }
        // Marks a task started from the ready state with pending state 0 for removeTask.
        if (oldState == -3) {
            pendingStates.put(taskId, 0);
        }
    }

    @Override
    public void removeTask(final String key) {
        // State and progress are read for the current taskId off the main thread; states 1, 0 and
        // 4 are shown with their progress, others as -1 with progress 0.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final int state =
                        DownloadTaskQuery.getInstance(callback.getContext())
                                .getState(taskId);
                final int progress =
                        DownloadTaskQuery.getInstance(callback.getContext())
                                .getProgress(taskId);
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
                        // For a pending key, service state 6 is shown as 4 and any other state as
                        // the stored value; for example, state 5 becomes 0 with the queried
                        // progress.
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
