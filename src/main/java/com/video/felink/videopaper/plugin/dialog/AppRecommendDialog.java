/*
 * Shows a dialog recommending the app named by AppConfig.TARGET_PACKAGE_NAME, and downloads and
 * installs it. The constructor inflates the layout into a CommonDialog. show() displays it only
 * when that package is missing, or when its installed version is not newer than 3038. The upgrade
 * button runs startDownload(). That method picks a service-based or plain presenter, registers a
 * receiver filtered on the "plugin_" identification and starts the transfer. onDLFinished then
 * installs the APK found at downloadDir plus apkFileName. The static helpers build a store
 * download link carrying device and channel query parameters.
 */
package com.video.felink.videopaper.plugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.AppIdentity;
import com.dalneno.corelib.util.ChannelUtils;
import com.dalneno.corelib.util.DeviceUtils;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.corelib.widget.CommonDialog;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.corelib.widget.download.DownloadStateCallback;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.video.felink.videopaper.plugin.presenter.NormalDownloadPresenter;
import com.video.felink.videopaper.plugin.presenter.ServiceDownloadPresenter;

import java.io.File;
import java.net.URLEncoder;

/**
 * 推荐应用插件dialog
 */
public class AppRecommendDialog implements View.OnClickListener, DownloadStateCallback {
    /**
     * These are static mutable fields shared by every instance. apkFileName is computed once at
     * class initialisation, so reassigning packageName later does not change it.
     */
    public static String downloadDir = AppConfig.DOWNLOAD_DIR;
    public  static String packageName = AppConfig.TARGET_PACKAGE_NAME;
    public static  String apkFileName = packageName + ".apk";
    private String message;
    private CommonDialog dialog;
    TextView logView;
    TextView upgradeButton;
    View closeView;
    Context context;
    /**
     * This value is only compared against 3 when startDownload chooses the event id.
     */
    int fromType = 0;
    int mode = 0;
    DownloadReceiverBase downloadTask;
    
    public AppRecommendDialog(Context context, int fromType) {
        this(context, fromType, 0);
    }

    public AppRecommendDialog(Context context, int fromType, int mode) {
        this(context, fromType, mode, null);
    }

    /**
     * this.context keeps the caller's context; only the local variable is swapped for the SDK
     * parent activity. Inflation and the dialog therefore use the activity when one exists, while
     * getContext() and the download calls use the caller's context.
     */
    public AppRecommendDialog(Context context, int fromType, int mode, String message) {
        this.context = context;
        Context ctx = VideoPaperSdkManager.getInstance().getParentActivity();
        if (ctx != null) {
            context = ctx;
        }
        this.fromType = fromType;
        this.mode = mode;
        this.message = message;
        View v = LayoutInflater.from(context).inflate(R.layout.layout_app_recommend_dialog, null);
        dialog = new CommonDialog(context, R.style.Dialog);
        dialog.setContentView(v);
        initViews(v);
    }

    /**
     * Returns null for a null context or a null or empty appId. For appId "x" and source 2 the URL
     * is the store link with Identifier=x&sp=2, followed by the common parameters joined with "&".
     * sessionid is omitted because the session id passed is empty.
     */
    public static String buildDownloadUrl(Context ctx, String appId, int source) {
        if (ctx == null || appId == null || "".equals(appId)) {
            return null;
        }
        String url = "http://store.example/soft/download.aspx?Identifier=%s&sp=%d";
        url = String.format(url, appId, source);
        StringBuffer sb = new StringBuffer(url);
        appendCommonParams(ctx, sb, "");
        return sb.toString();
    }

    private static void appendParam(StringBuffer sb, String key, String... repeat) {
        if (sb.indexOf("?" + key + "=") != -1) {
            return;
        }
        if (sb.indexOf("&" + key + "=") != -1) {
            return;
        }
        for (String v : repeat) {
            if (sb.indexOf("?") == -1) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(key).append("=").append(v);
        }
    }

    /**
     * A null buffer or context returns silently without changing anything. A null IMSI or IMEI is
     * sent as an empty value instead of the word null.
     */
    public static void appendCommonParams(Context ctx, StringBuffer sb, String sessionId) {
        if (sb == null || ctx == null) {
            return;
        }
        String subscriberId = AndroidVersion.getImsi(ctx);
        if (subscriberId == null) {
            subscriberId = "";
        }
        String imei = AndroidVersion.getImei(ctx);
        if (imei == null) {
            imei = "";
        }

        appendParam(sb, "mt", "4");
        appendParam(sb, "tfv", "40000");
        appendParam(sb, "pid", "" + AppConfig.appId);
        appendParam(sb, "imei", imei);
        appendParam(sb, "imsi", subscriberId);
        appendParam(sb, "DivideVersion", AndroidVersion.getVersionName(ctx, ctx.getPackageName()));
        // Model, manufacturer and CUID go through urlEncode because they may contain spaces or
        // symbols; the other values are appended raw.
        appendParam(sb, "SupPhone", urlEncode(AndroidVersion.getModel()));
        appendParam(sb, "supfirm", AndroidVersion.getFirmwareVersion());
        appendParam(sb, "company", urlEncode(AndroidVersion.getManufacturer()));
        appendParam(sb, "nt", AndroidVersion.getNetworkType(ctx));
        appendParam(sb, "chl", ChannelUtils.getChannel(ctx));

        String CUID = DeviceUtils.getAltDeviceId(ctx);
        // An empty alternate device id falls back to a fixed placeholder, so the CUID key is
        // always present.
        CUID = TextUtils.isEmpty(CUID) ? "123456789" : CUID;
        appendParam(sb, "CUID", urlEncode(CUID));
        appendParam(sb, "JailBroken", AndroidVersion.isRooted() ? "1" : "0");
        if (sessionId != null && !"".equals(sessionId)) {
            appendParam(sb, "sessionid", sessionId);
        }
    }

    /**
     * Concatenating with "" turns a null input into the text "null" before encoding. Replacing "+"
     * with "%20" makes spaces come out as %20, so "Mi 9" becomes "Mi%209". If encoding throws, the
     * result is the empty string.
     */
    private static String urlEncode(String url) {
        String result = "";
        try {
            result = URLEncoder.encode("" + url, "UTF-8");
            result = result.replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initViews(View view) {
        logView = (TextView) view.findViewById(R.id.tv_upgrade_logging);
        upgradeButton = (TextView) view.findViewById(R.id.btn_upgrade);
        closeView = view.findViewById(R.id.iv_upgrade_close);
        // ScrollingMovementMethod lets long recommendation text scroll inside the TextView.
        logView.setMovementMethod(new ScrollingMovementMethod());
        upgradeButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * The button label switches to "install" when a verified APK is already on disk. When the
     * package is installed and newer than 3038, neither branch calls dialog.show(), so nothing
     * appears. A non-empty message replaces the upgrade tip text. Any exception is printed and
     * swallowed.
     */
    public void show() {
        try {
            if (isApkReady(context)) {
                upgradeButton.setText(R.string.app_recommend_install);
            }
            if (!PackageUtils.isInstalled(context, packageName)) {
                dialog.show();
            } else if (!PackageUtils.isInstalledVersionNewerThan(context, packageName, 3038)) {
                logView.setText(getContext().getString(R.string.app_recommend_upgrade_download_tips));
                dialog.show();
            }
            if (!TextUtils.isEmpty(message)) {
                logView.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The event is reported before the version check, so a tap is counted even when it returns
     * early because the installed app is already newer than 3038.
     */
    public void startDownload() {
        ActionTracker.reportEvent(getContext(), AppConfig.TARGET_PACKAGE_NAME);
        if (PackageUtils.isInstalledVersionNewerThan(getContext(), AppConfig.TARGET_PACKAGE_NAME, 3038)) {
            return;
        }
        if (!AndroidVersion.supportsDownloadService(context)) {
            downloadTask = new NormalDownloadPresenter(this);
        } else {
            downloadTask = new ServiceDownloadPresenter(this);
        }
        int eventId;
        // Extended-partner apps take precedence and get 53. A lite app opened with fromType 3 gets
        // 52, and everything else gets 51. For example, a lite app with fromType 1 ends up with
        // 51.
        if (AppIdentity.isExtendedPartnerApp(context)) {
            eventId = 53;
        } else if (AppIdentity.isLiteApp(context) && fromType == 3) {
            eventId = 52;
        } else {
            eventId = 51;
        }
        DownloadReceiverBase.DownloadFilter filter = new DownloadReceiverBase.DownloadFilter() {
            @Override
            public boolean accept(String identification) {
                // Only download broadcasts whose identification contains "plugin_" plus the
                // package name reach this dialog's callbacks.
                return !TextUtils.isEmpty(identification) && identification.contains("plugin_" + packageName);
            }
        };
        downloadTask.registerReceiver(getContext(), filter);
        // The readiness result is computed once and passed to the presenter. The "开始下载" toast is
        // shown only when no verified APK was found.
        boolean isApkReady = isApkReady(context);
        downloadTask.startDownload(context, isApkReady,
                "plugin_" + packageName, 0,
                "http://links.example/recommend",
                context.getString(R.string.app_name),
                downloadDir, apkFileName,
                null, null,
                eventId, packageName);
        
        if (!isApkReady) {
            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext() until it reaches an Activity.
     * Returns null when the chain ends without one.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            ContextWrapper cw = (ContextWrapper) context;
            return findActivity(cw.getBaseContext());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_upgrade) {
            startDownload();
            dismiss();
            // When the APK is already on disk, the host activity is finished after the dialog
            // closes. The activity is resolved from the caller's context, not from the SDK parent
            // activity.
            if (isApkReady(context)) {
                Activity activity = findActivity(context);
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (id == R.id.iv_upgrade_close) {
            dismiss();
        }
    }

    /**
     * Returns false on any ROM other than MIUI, EMUI or Flyme. It also returns false when the file
     * at downloadDir plus apkFileName does not exist.
     */
    public boolean isApkReady(Context ctx) {
        try {
            if (!AndroidVersion.isMiuiRom() && !AndroidVersion.isEmuiRom() && !AndroidVersion.isFlymeRom()) {
                return false;
            }
            String file = downloadDir + apkFileName;
            if (!new File(file).exists()) {
                return false;
            }
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageArchiveInfo(file, 0);
            // An unparsable archive is treated like a foreign one and removed
            if (pkgInfo == null || !AppConfig.TARGET_PACKAGE_NAME.equals(pkgInfo.packageName)) {
                FileUtils.deleteFile(file);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /***************** DownloadStateCallback *****************/
    @Override
    public void onDLStart(String identification, String filePath) {
    }

    @Override
    public void onDLFailed(String identification, String filePath) {
    }

    @Override
    public void onDLCancel(String identification, String filePath) {
    }

    @Override
    public void onDLPause(String identification, String filePath) {
    }

    @Override
    public void onDLDownloading(int i, String identification, String filePath) {
    }

    @Override
    public void onDLWaitting(String identification, String filePath) {
    }

    @Override
    public void onDLFinished(String identification, String saveFile) {
        // Installs from the fixed path rather than the saveFile argument, so both must point at
        // the same file.
        PackageUtils.installApk(context, new File(downloadDir + apkFileName));
    }

    @Override
    public int getCurrentState() {
        // Always reports state 0; the paired setters are empty.
        return 0;
    }

    @Override
    public void setCurrentState(int newState, int localProgress) {
    }

    @Override
    public void updateState(int localProgress) {
    }

    @Override
    public Context getContext() {
        return context;
    }
}
