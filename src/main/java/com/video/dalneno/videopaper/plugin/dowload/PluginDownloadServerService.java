/*
 * Runs an Android Service that takes download commands as startService intents and passes them
 * either to the normal worker supervisor or to the silent 2G/3G supervisor. The constructor sets
 * the callback, the DB class name and the broadcast action on static fields, and it loads a static
 * map of all tasks from the download database. DownloadTaskQuery reads that same map directly.
 * onCreate registers receivers for package installs and connectivity changes. onDestroy
 * unregisters them and clears the map and the static settings, so the next instance reloads them.
 * onBind returns null, so commands can only arrive through onStartCommand.
 */
package com.video.dalneno.videopaper.plugin.dowload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;

import com.dalneno.corelib.app.AppContextHolder;
import com.nd.hilauncherdev.core.DownloadHiBroadcastReceiver;
import com.nd.hilauncherdev.core.FileUtil;
import com.nd.hilauncherdev.framework.db.BaseDataBase;
import com.nd.hilauncherdev.framework.download.DownloadFileConfig;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.AbstractDownloadCallback;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadWorker;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadWorkerSupervisor;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadCallback;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadDBManager;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadServerService;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.Silent23GDownloadWorkerSupervisor;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.SilentDownloadWorkerSupervisor;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务
 *
 */
public class PluginDownloadServerService extends Service {

    private final String TAG = "DownloadServerService";

    /**
     * Created by reflection in setDownloadCallback only when null; onDestroy resets it to null so
     * the next instance creates a fresh one.
     */
    static AbstractDownloadCallback sDownloadCallback;

    /**
     * Overwritten by setDownloadDb in every constructor run and set back to null in onDestroy.
     */
    static String sDbClass = null;
    /**
     * 下载服务是否还存活的标识
     */
    private boolean mIsServiceAlive = false;
    /**
     * 所有下载任务信息
     */
    public static Map<String, BaseDownloadInfo> mAllDownloadTasks = null;

    /**
     * Broadcast by addDownloadTask for every valid task, before the supervisor has accepted or
     * rejected it.
     */
    public static final String ACTION_ADD_NEW = "com.nd.android.pandahome2.downloadmanager.ADD_NEW";

    public static final int SHOW_TYPE_ALL = 11;
    public static final int SHOW_TYPE_APK = 0;
    public static final int SHOW_TYPE_FONT = 2;
    public static final int SHOW_TYPE_ICON = 6;
    public static final int SHOW_TYPE_INPUT = 7;
    public static final int SHOW_TYPE_LOCK = 5;
    public static final int SHOW_TYPE_RING = 1;
    public static final int SHOW_TYPE_SMS = 8;
    public static final int SHOW_TYPE_STYLE = 10;
    public static final int SHOW_TYPE_THEME = 3;
    public static final int SHOW_TYPE_WALLPAPER = 4;
    public static final int SHOW_TYPE_WEATHER = 9;

    public static final String RECOMMEND_PREFIX = "recommend-";

    public static final String EXTRA_DB_CLASS = "DB_CLASS";

    // 监控应用安装的Broadcast Receiver
    private BroadcastReceiver mNewAppInstallReceiver; // 新应用安装的广播
    /**
     * Registered in onCreate to forward connectivity changes to both silent supervisors, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkChangeReceiver; // 网络变化广播

    public static final String EXTRA_SHOW_TYPE = "SHOW_TYPE";

    /**
     * Application context taken in onCreate; cancel, installStart and installFinish send
     * broadcasts through it, so they depend on onCreate having run first.
     */
    private Context mContext;

    private ExecutorService executorService;

    /**
     * 下载状态广播的Action
     */
    public static String sBroadcastAction;

    /**
     * 正在安装的Apk的包名
     */
    private Set<String> mInstallingSet = null;

    /**
     * The system builds the service before its own context is attached. setDownloadDb therefore
     * takes its context from AppContextHolder and loads the task map here, before onCreate.
     * setDownloadCallback instantiates DownloadCallback only if this class's static callback is
     * still null.
     */
    public PluginDownloadServerService() {
        mInstallingSet = new HashSet<String>();
        DownloadServerService.sBroadcastAction = "com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE";
        DownloadServerService.sDownloadCallback = new DownloadCallback();
        DownloadServerService.sDbClass = BaseDataBase.class.getName();
        setDownloadCallback(DownloadCallback.class.getName());
        setDownloadDb(BaseDataBase.class.getName());
        setBroadcastAction("com.dalneno.android.okeyboard_APK_DOWNLOAD_STATE");
    }

    public boolean isServiceAlive() {
        return this.mIsServiceAlive;
    }

    /**
     * Requires mAllDownloadTasks to be non-null; it is null before the constructor and after
     * onDestroy.
     */
    public boolean addDownloadTask(BaseDownloadInfo downloadInfo) {
        if (!isInfoValid(downloadInfo)) { // 检查非法性
            return false;
        }
        // These three file types get their sub-download list initialised before the duplicate
        // check.
        if (downloadInfo.getFileType() == 15
                || downloadInfo.getFileType() == 18
                || downloadInfo.getFileType() == 19) {
            downloadInfo.initSubDownloadInfoList();
        }
        // Duplicates are matched only by identification. When one is found, the stored object is
        // queued instead, and the new info's begin time and state are not set.
        BaseDownloadInfo oldDownloadInfo = getDuplicatedTask(downloadInfo); // 检查下载文件是否重复下载
        if (oldDownloadInfo == null) { // 非重复下载
            oldDownloadInfo = downloadInfo;
            downloadInfo.setBeginTime(getApplicationContext(), System
                    .currentTimeMillis()); // 添加任务的时间
            SilentDownloadWorkerSupervisor.cancelSimilarTask(downloadInfo);
            downloadInfo.initState(getApplicationContext());
        }
        Intent intent = new Intent(ACTION_ADD_NEW);
        sendBroadcast(intent);
        // For continueDownload, the stored object is passed in, so getDuplicatedTask returns that
        // same object. The setup block is skipped, and the put below just stores the same entry
        // again.
        boolean ret = BaseDownloadWorkerSupervisor.addDownloadTask(
                getApplicationContext(), oldDownloadInfo);
        if (ret) {
            // Only a task that was new and that the supervisor accepted is added to the map; a
            // rejected new task is not tracked.
            if (oldDownloadInfo == downloadInfo) {
                mAllDownloadTasks.put(downloadInfo.getIdentification(),
                        downloadInfo);
            }
        }
        return ret;
    }

    private BaseDownloadInfo getDuplicatedTask(BaseDownloadInfo downloadInfo) {
        return mAllDownloadTasks.get(downloadInfo.getIdentification());
    }

    /**
     * Rejects null info, a null identification, and a null or empty URL; an empty identification
     * is still accepted.
     */
    private boolean isInfoValid(BaseDownloadInfo downloadInfo) {
        boolean isValid = true;
        if (downloadInfo == null || downloadInfo.getIdentification() == null
                || downloadInfo.getDownloadUrl() == null
                || downloadInfo.getDownloadUrl().equals("")) {
            isValid = false;
        }
        return isValid;
    }

    // 添加免干扰下载Task
    public boolean addSilentDownloadTask(BaseDownloadInfo aDownloadInfo) {
        // A silent task is refused if any tracked task has the same identification or the same
        // file path. Accepted silent tasks are not added to mAllDownloadTasks.
        if (!isInfoValid(aDownloadInfo)) {
            return false;
        }
        if (mAllDownloadTasks != null) {
            for (BaseDownloadInfo downloadInfo : mAllDownloadTasks.values()) {
                if (downloadInfo.getIdentification().equals(
                        aDownloadInfo.getIdentification())
                        || downloadInfo.getFilePath().equals(
                        aDownloadInfo.getFilePath())) {
                    return false;
                }
            }
        }
        return SilentDownloadWorkerSupervisor.addDownloadTask(
                getApplicationContext(), aDownloadInfo);
    }

    /**
     * Apart from validation there is no duplicate check here; isAddTask goes to the 2G/3G
     * supervisor unchanged.
     */
    public boolean addSilent23GTask(BaseDownloadInfo aDownloadInfo,
                                    boolean isAddTask) {
        if (!isInfoValid(aDownloadInfo)) { // 检查非法性
            return false;
        }
        return Silent23GDownloadWorkerSupervisor.addDownloadTask(
                getApplicationContext(), aDownloadInfo, isAddTask);
    }

    // 控制免干扰下载Task
    public void controlSilent23GTask(String identification, boolean isStartTask) {
        Silent23GDownloadWorkerSupervisor.controlSilent23GTask(
                getApplicationContext(), identification, isStartTask);
    }

    /**
     * The boolean only gates the call; nothing here checks taskId itself, and onStartCommand
     * always passes true.
     */
    public void pauseSilentTask(String taskId,
                                boolean isTaskIdNotNull) {
        if (isTaskIdNotNull)
            Silent23GDownloadWorkerSupervisor.pause(taskId, true);
    }

    public void continuteSilentTask(String taskId,
                                    boolean isTaskIdNotNull) {
        if (isTaskIdNotNull)
            Silent23GDownloadWorkerSupervisor.continute(
                    getApplicationContext(), taskId);
    }

    public void cancelSilentTask(String taskId,
                                 boolean isTaskIdNotNull) {
        if (isTaskIdNotNull)
            Silent23GDownloadWorkerSupervisor.cancel(getApplicationContext(),
                    taskId);
    }

    /**
     * The map entry is kept on pause, which lets continueDownload find the task and queue it
     * again.
     */
    public boolean pause(String identification) {
        return BaseDownloadWorkerSupervisor.pause(identification);
    }

    /**
     * Returns false for an id not in the map. Otherwise the stored object goes back through
     * addDownloadTask, which sees it as its own duplicate and queues it again.
     */
    public boolean continueDownload(String identification) {
        BaseDownloadInfo downloadInfo = mAllDownloadTasks.get(identification);
        if (downloadInfo == null) {
            return false;
        }
        return addDownloadTask(downloadInfo);
    }

    /**
     * The task is removed and its files deleted only after the supervisor confirms the cancel. For
     * file type 3 the main file is kept, but the temp file, whose suffix depends on the silent
     * flag, and the file list are still deleted. Tasks in state 1 or 3 also send a cancel log
     * broadcast. Any exception is printed, and ret keeps the supervisor's answer.
     */
    public boolean cancel(String identification) {
        boolean ret = false;
        try {
            ret = BaseDownloadWorkerSupervisor.cancel(getApplicationContext(),
                    identification);
            if (ret) {
                BaseDownloadInfo downloadInfo = mAllDownloadTasks
                        .remove(identification);

                if (downloadInfo != null) {
                    if (downloadInfo.getFileType() != 3) {
                        FileUtil
                                .deleteFile(downloadInfo.getFilePath());
                    }
                    FileUtil.deleteFile(downloadInfo.getFilePath()
                            + DownloadFileConfig
                            .getTempSuffix(downloadInfo.getIsSilent()));
                    downloadInfo.deleteFileList();
                    int state = downloadInfo.getState();
                    if (state == 1
                            || state == 3) {
                        // 触发一条日志
                        BaseDownloadWorker
                                .sendCancleDownloadLogBroadcast(mContext,
                                        downloadInfo.getIdentification(),
                                        downloadInfo.getDownloadUrl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 清空所有下载任务
     */
    public void clearAllDownloadTask() {
        // Empties the supervisor's waiting queue and the task map; unlike cancel, it deletes no
        // files.
        BaseDownloadWorkerSupervisor.clearWaitingQueue();
        mAllDownloadTasks.clear();
    }

    /**
     * Returns the live static map itself, so changes made by a caller change the service's own
     * task list; the result is null after onDestroy.
     */
    public Map<String, BaseDownloadInfo> getDownloadTasks() {
        return mAllDownloadTasks;
    }

    /**
     * Returns null for a null id or an unloaded map, whereas getDownloadState would throw on a
     * null map.
     */
    public BaseDownloadInfo getDownloadTask(String downloadId) {
        if (downloadId != null && mAllDownloadTasks != null) {
            return mAllDownloadTasks.get(downloadId);
        } else {
            return null;
        }
    }

    /**
     * Builds a task from the extras that VideoPaperDownloader sends. fileType defaults to 0, and
     * additionInfo may be null. disId is applied only when non-empty, and sp only when it is not
     * -1. For example, "sp"=51 calls setDisSp(51), while a missing "sp" leaves the default
     * unchanged.
     */
    private BaseDownloadInfo generateDownloadInfoFromIntent(Intent intent) {
        String identification = intent
                .getStringExtra("identification");
        int fileType = intent.getIntExtra("fileType", 0);
        String downloadUrl = intent
                .getStringExtra("downloadUrl");
        String title = intent.getStringExtra("title");
        String savedDir = intent.getStringExtra("savedDir");
        String savedName = intent
                .getStringExtra("savedName");
        String iconPath = intent
                .getStringExtra("iconPath");
        boolean isNoNotification = intent.getBooleanExtra(
                "isNoNotification", false);
        @SuppressWarnings("unchecked")
        HashMap<String, String> additionInfo = (HashMap<String, String>) intent
                .getSerializableExtra("additionInfo");
        BaseDownloadInfo downloadInfo = new BaseDownloadInfo(identification,
                fileType, downloadUrl, title, savedDir, savedName, iconPath);
        downloadInfo.setAdditionInfo(additionInfo);
        String disId = intent
                .getStringExtra("disId");
        if (disId != null && !"".equals(disId))
            downloadInfo.setDisId(disId);
        int sp = intent.getIntExtra("sp", -1);
        if (sp != -1)
            downloadInfo.setDisSp(sp);

        if (isNoNotification)
            downloadInfo.setNoNotification();
        return downloadInfo;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service may receive a null intent, which is ignored here.
        if (intent != null) {
            try {
                // isSilent23G picks the supervisor family. Within each family, an "operation" that
                // is missing or unknown is treated as a request to add a new task.
                boolean isSilent = intent.getBooleanExtra("isSilent23G", false);
                if(!isSilent) {
                    String opt = intent.getStringExtra("operation");
                    String identification = intent
                            .getStringExtra("identification");
                    if ("pause".equals(opt)) {
                        pause(identification);
                    } else if ("continue".equals(opt)) {
                        continueDownload(identification);
                    } else if ("cancel".equals(opt)) {
                        cancel(identification);
                    } else {
                        BaseDownloadInfo downloadInfo = generateDownloadInfoFromIntent(intent);
                        addDownloadTask(downloadInfo);
                    }
                } else {
                    String opt = intent.getStringExtra("operation");
                    String identification = intent.getStringExtra("identification");
                    if ("pause".equals(opt)) {
                        pauseSilentTask(identification, true);
                    } else if ("continue".equals(opt)) {
                        continuteSilentTask(identification, true);
                    } else if ("cancel".equals(opt)) {
                        cancelSilentTask(identification, true);
                    } else {
                        BaseDownloadInfo downloadInfo = generateDownloadInfoFromIntent(intent);
                        // Intents sent this way always ask the 2G/3G supervisor to add the task
                        // (isAddTask is true).
                        addSilent23GTask(downloadInfo, true);
                    }
                }
            } catch (Exception e) {
                // Exceptions, such as the one caused by a null task map, are printed so that a bad
                // intent does not stop the service.
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Counts tasks in states 0, 1 and 4 only; tasks in states {0, 1, 3, 4} give 3.
     */
    public int getTaskCount() {
        int result = 0;
        for (BaseDownloadInfo info : mAllDownloadTasks.values()) {
            switch (info.getState()) {
                case 0:
                case 1:
                case 4:
                    result++;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * The set gains names in installStart and loses them in installFinish, or when a package-added
     * broadcast arrives for that name.
     */
    public boolean isApkInstalling(String packageName) {
        return mInstallingSet.contains(packageName);
    }

    /**
     * Opens the APK with a view intent and the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK
     * is needed because the intent is started from a non-activity context. Any exception is
     * printed and gives false.
     */
    private boolean installApplicationNormal(Context context, File file) {
        try {
            Uri packageURI = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(packageURI,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns null when the archive cannot be parsed or the package manager throws.
     */
    private PackageInfo getApkFilePackageInfo(Context context, String filePath) {
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageArchiveInfo(filePath, 0);
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    public BaseDownloadInfo getDownloadState(String identification) {
        return mAllDownloadTasks.get(identification);
    }

    /**
     * The package is marked as installing before state 10000 is broadcast, so isApkInstalling is
     * already true for any receiver of that broadcast.
     */
    private void installStart(String aPackageName, String apkPath) {
        mInstallingSet.add(aPackageName);
        Intent installIntent = new Intent("receiver_app_silent_install");
        installIntent
                .putExtra("extra_app_install_state",
                        10000);
        installIntent.putExtra(
                "extra_app_install_pacakge_name", aPackageName);
        installIntent.putExtra(
                "extra_app_install_apk_path", apkPath);
        mContext.sendBroadcast(installIntent);
    }

    /**
     * Clears the installing mark, then broadcasts 20000 on success or 30000 on failure, with the
     * same package name and path extras as installStart.
     */
    private void installFinish(boolean isSuccess, String aPackageName,
                               String apkPath) {
        mInstallingSet.remove(aPackageName);
        Intent installIntent = new Intent("receiver_app_silent_install");
        if (isSuccess) {
            installIntent
                    .putExtra("extra_app_install_state",
                            20000);
        } else {
            installIntent
                    .putExtra("extra_app_install_state",
                            30000);
        }
        installIntent.putExtra(
                "extra_app_install_pacakge_name", aPackageName);
        installIntent.putExtra(
                "extra_app_install_apk_path", apkPath);
        mContext.sendBroadcast(installIntent);
    }

    /**
     * 修改扩充信息
     */
    public void modifyAdditionInfo(BaseDownloadInfo info) {
        // Only the stored task with the same identification is changed, using the caller's
        // addition info; a null info or an id not in the map is ignored.
        if (info == null) {
            return;
        }
        BaseDownloadInfo downloadInfo = getDownloadTask(info
                .getIdentification());
        if (downloadInfo == null) {
            return;
        }
        downloadInfo.modifyAdditionInfo(getApplicationContext(),
                info.getAdditionInfo());
    }

    /**
     * The class must extend AbstractDownloadCallback and have an accessible no-argument
     * constructor. Otherwise the exception is printed and the callback stays null. An existing
     * callback is never replaced.
     */
    public void setDownloadCallback(String callbackClass) {
        try {
            if (sDownloadCallback == null) {
                sDownloadCallback = (AbstractDownloadCallback) Class.forName(callbackClass).newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sDbClass is always overwritten. The map is loaded and both silent supervisors are
     * initialised only while the map is null, that is, once per service lifetime, since onDestroy
     * sets it back to null.
     */
    public void setDownloadDb(String dbClass) {
        sDbClass = dbClass;
        if (mAllDownloadTasks == null) {
            mAllDownloadTasks = DownloadDBManager.getDownloadLoadTask(AppContextHolder.getContext());
            SilentDownloadWorkerSupervisor.processServiceCreate(AppContextHolder.getContext());
            Silent23GDownloadWorkerSupervisor.processServiceCreate(AppContextHolder.getContext());
        }
    }

    public void setBroadcastAction(String broadcastAction) {
        sBroadcastAction = broadcastAction;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each receiver is registered only if not already present. The "package" data scheme is
        // required for package-added and package-removed broadcasts to match the filter.
        // Registration errors are ignored silently.
        mContext = AppContextHolder.getContext();
        executorService = Executors.newFixedThreadPool(1);
        mIsServiceAlive = true;
        try {
            if (mNewAppInstallReceiver == null) {
                mNewAppInstallReceiver = new NewAppInstallReceiver();
                IntentFilter filter = new IntentFilter(
                        Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                registerReceiver(mNewAppInstallReceiver, filter);
            }
            if (mNetworkChangeReceiver == null) {// 添加网络变化广播监听
                mNetworkChangeReceiver = new NetworkChangeReceiver();
                IntentFilter filter = new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mNetworkChangeReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // After unregistering the receivers, the map and the static callback and DB name are
        // reset, so the next service instance reloads tasks from the database. sBroadcastAction is
        // left as it is.
        super.onDestroy();
        try {
            if (mNewAppInstallReceiver != null) {
                unregisterReceiver(mNewAppInstallReceiver);
                mNewAppInstallReceiver = null;
            }
            if (mNetworkChangeReceiver != null) {// 删除网络监听广播
                unregisterReceiver(mNetworkChangeReceiver);
                mNetworkChangeReceiver = null;
            }
        } catch (Exception e) {
        }
        if (mAllDownloadTasks != null) {
            mAllDownloadTasks.clear();
            mAllDownloadTasks = null;
        }
        mIsServiceAlive = false;
        sDbClass = null;
        sDownloadCallback = null;
    }

    /**
     * 监听应用安装的广播接收器，如果应用安装了则从正在安装的集合中移除该包名
     */
    private class NewAppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the "package:" data URI.
            // Removed-package broadcasts also reach this receiver but only ACTION_PACKAGE_ADDED
            // changes the installing set.
            String pkgName = intent.getData().getSchemeSpecificPart();
            String appAction = intent.getAction();
            if (pkgName == null || appAction == null) {
                return;
            }
            if (appAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                if (mInstallingSet != null) {
                    mInstallingSet.remove(pkgName);
                }
            }
        }
    }

    /**
     * 监听网络状态改变广播
     */
    private class NetworkChangeReceiver extends DownloadHiBroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            // Every connectivity broadcast is forwarded to both silent supervisors, which decide
            // what to do with the network change.
            if (c == null || intent == null) {
                return;
            }
            SilentDownloadWorkerSupervisor.processNetworkChange(AppContextHolder.getContext());
            Silent23GDownloadWorkerSupervisor.processNetworkChange(AppContextHolder.getContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
