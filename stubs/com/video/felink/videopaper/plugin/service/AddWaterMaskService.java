/*
 * Each start runs the copy on its own thread and stops with its start id; progress is sent after
 * every buffer, and a failed copy is only printed, sending no finish event.
 */
package com.video.felink.videopaper.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dalneno.corelib.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain stand-in for the service that draws the user's name over a saved video (a video encoder,
 * which would outgrow all its callers): it copies SrcPath to DstPath as it is, telling
 * event_add_mask_progress (progress 0-1) and event_add_mask_finish (download_url = DstPath).
 */
public class AddWaterMaskService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(intent.getStringExtra("SrcPath"), intent.getStringExtra("DstPath"));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void copy(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                Bundle progress = new Bundle();
                progress.putFloat("progress", from.length() == 0 ? 1f : (float) done / from.length());
                EventBus.getInstance().sendEvent("event_add_mask_progress", progress);
            }
            Bundle finish = new Bundle();
            finish.putString("download_url", dst);
            EventBus.getInstance().sendEvent("event_add_mask_finish", finish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
