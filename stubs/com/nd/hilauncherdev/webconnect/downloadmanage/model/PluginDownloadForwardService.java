package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalneno.videopaper.sdk.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host launcher's download forwarding service ("<host package>.FORWARD_SERVICE"), a host
 * service that can't be had here: it hands the plug-in's start, pause, continue and cancel intents to the
 * download library stand-in, whose states go out on "<host package>_APK_DOWNLOAD_STATE", and answers the
 * plug-in's task queries through IPluginDownloadForwardService.
 */
public class PluginDownloadForwardService extends Service {

    private static final Map<String, BaseDownloadInfo> tasks = new ConcurrentHashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadServerService.sBroadcastAction = BuildConfig.APP_PKG_NAME + "_APK_DOWNLOAD_STATE";
        String identification = intent.getStringExtra("identification");
        String operation = intent.getStringExtra("operation");
        if ("pause".equals(operation)) {
            BaseDownloadWorkerSupervisor.pause(identification);
        } else if ("cancel".equals(operation)) {
            BaseDownloadWorkerSupervisor.cancel(this, identification);
            tasks.remove(identification);
        } else {
            BaseDownloadInfo info = "continue".equals(operation) ? tasks.get(identification)
                    : new BaseDownloadInfo(identification, intent.getIntExtra("fileType", 0), intent.getStringExtra("downloadUrl"),
                    intent.getStringExtra("title"), intent.getStringExtra("savedDir"), intent.getStringExtra("savedName"),
                    intent.getStringExtra("iconPath"));
            if (info != null) {
                tasks.put(identification, info);
                BaseDownloadWorkerSupervisor.addDownloadTask(this, info);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IPluginDownloadForwardService.Stub() {
            @Override
            public boolean isServiceAlive() {
                return true;
            }

            @Override
            public String getData(String extra) {
                return "";
            }

            @Override
            public String getDownloadTasks() {
                JSONArray all = new JSONArray();
                for (BaseDownloadInfo info : tasks.values()) all.put(describe(info));
                return all.toString();
            }

            @Override
            public String getDownloadTaskById(String identification) {
                BaseDownloadInfo info = tasks.get(identification);
                return info == null ? "" : describe(info).toString();
            }
        };
    }

    private static JSONObject describe(BaseDownloadInfo info) {
        try {
            return new JSONObject().put("identification", info.getIdentification()).put("state", info.getState())
                    .put("progress", info.progress);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
