/*
 * Forwards download-state broadcasts to DownloadReporter. It reads an identification string and a
 * state code from the intent, and derives a resource id and a theme type from the identification.
 * States 7, 8 and 3 are then reported as failure, progress and completion.
 */
package com.video.dalneno.videopaper.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalneno.corelib.config.DownloadReporter;
import com.dalneno.corelib.util.VideoParams;

public class PluginPandahomeDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        String identification = intent.getStringExtra("identification");
        // A missing state extra defaults to 6, so such broadcasts return early, as do those
        // carrying state 6 or an empty identification.
        int state = intent.getIntExtra("state", 6);
        if (TextUtils.isEmpty(identification) || state == 6)
            return;

        String resId = VideoParams.extractAfterAt(identification);
        if (!TextUtils.isEmpty(resId)) {
            int themeType = VideoParams.parseThemeType(identification);
            // A negative theme type stops reporting even when a resource id was found; any state
            // other than 7, 8 or 3 falls through the switch with no report.
            if (themeType < 0) return;
            String type = "" + themeType;
            switch (state) {
                case 7:
                    DownloadReporter.reportFailure(resId, type);
                    break;
                case 8:
                    DownloadReporter.reportProgress(resId, type);
                    break;
                case 3:
                    DownloadReporter.reportComplete(resId, type);
                    break;
            }
        }
    }
}
