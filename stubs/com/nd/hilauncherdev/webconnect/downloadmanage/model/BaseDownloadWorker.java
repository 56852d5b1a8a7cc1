package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;
import android.content.Intent;

import com.dalneno.net.http.HttpClientHelper;
import com.nd.hilauncherdev.framework.download.DownloadFileConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * fetches one task's file into "<path><temp suffix>", going on from what a paused download left,
 * renames it when done, and broadcasts each state with the task's identification, state, progress
 * and download_url.
 */
public class BaseDownloadWorker implements Runnable {

    private final Context context;
    private final BaseDownloadInfo info;
    private volatile boolean paused;
    private volatile boolean cancelled;

    BaseDownloadWorker(Context context, BaseDownloadInfo info) {
        this.context = context.getApplicationContext();
        this.info = info;
    }

    void pause() { paused = true; }
    void cancel() { cancelled = true; }

    @Override
    public void run() {
        File target = new File(info.getFilePath());
        File temp = new File(info.getFilePath() + DownloadFileConfig.getTempSuffix(info.getIsSilent()));
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        report(8);
        long done = temp.length();
        Request.Builder request = HttpClientHelper.newRequest(info.getDownloadUrl()).get();
        if (done > 0) request.header("Range", "bytes=" + done + "-");
        try (Response response = HttpClientHelper.getClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new java.io.IOException("HTTP " + response.code());
            boolean append = response.code() == 206;
            if (!append) done = 0;
            long total = done + response.body().contentLength();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (paused || cancelled) break;
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        info.progress = progress;
                        report(0);
                    }
                }
            }
            if (cancelled) {
                temp.delete();
                report(2);
            } else if (paused) {
                report(1);
            } else if (temp.renameTo(target) || target.exists()) {
                info.progress = 100;
                report(3);
            } else {
                report(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
            report(cancelled ? 2 : paused ? 1 : 7);
        } finally {
            BaseDownloadWorkerSupervisor.finished(info.getIdentification(), this);
        }
    }

    private void report(int state) {
        info.setState(state);
        send(context, info.getIdentification(), info.getDownloadUrl(), state, info.progress);
    }

    static void send(Context context, String identification, String url, int state, int progress) {
        Intent intent = new Intent(DownloadServerService.sBroadcastAction);
        intent.putExtra("identification", identification);
        intent.putExtra("state", state);
        intent.putExtra("progress", progress);
        intent.putExtra("download_url", url);
        context.sendBroadcast(intent);
    }

    /** Tells the listeners that a download was cancelled. */
    public static void sendCancleDownloadLogBroadcast(Context context, String identification, String url) {
        send(context, identification, url, 2, 0);
    }
}
