/*
 * Records share events instead of sending anything. Each target method passes the DownloadTask's
 * video URL, thumbnail, resId and title to ShareAnalytics with a numeric target code, then returns
 * true. It overrides the same ShareDispatcher callbacks as ShareIntentHandler and mirrors its
 * targets, and since nothing is stored, calls can come in any order.
 */
package com.video.dalneno.videopaper.plugin.d;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.stat.ShareAnalytics;

public class ShareStatHandler extends ShareDispatcher<DownloadTask> {

	public ShareStatHandler(Context context) {
		super(context);
	}

	@Override
	public boolean shareToWechat(Context context, boolean isTimeline, int shareChannel, DownloadTask downloadTask) {
		// The codes match the menu item ids: the timeline reports 2 and a friend chat reports 1.
		if(isTimeline){
		    ShareAnalytics.reportShare(context, shareChannel, 2, downloadTask.videoUrl,
                    downloadTask.thumbUrl, downloadTask.resId, downloadTask.title);
        } else {
		    ShareAnalytics.reportShare(context, shareChannel, 1, downloadTask.videoUrl,
                    downloadTask.thumbUrl, downloadTask.resId, downloadTask.title);
        }
		return true;
	}

	@Override
	public boolean shareToQq(boolean isQZone, Context context, Handler handler, int shareChannel, DownloadTask downloadTask) {
        // QZone reports 4 and plain QQ reports 3, with shareChannel passed through unchanged next
        // to the code.
        if(isQZone){
            ShareAnalytics.reportShare(context, shareChannel, 4, downloadTask.videoUrl,
                    downloadTask.thumbUrl, downloadTask.resId, downloadTask.title);
        } else {
            ShareAnalytics.reportShare(context, shareChannel, 3, downloadTask.videoUrl,
                    downloadTask.thumbUrl, downloadTask.resId, downloadTask.title);
        }
		return true;
	}

	@Override
	public boolean shareToWeibo(Context context, int shareChannel, DownloadTask downloadTask) {
        // Weibo always reports code 5, the id of its menu item.
        ShareAnalytics.reportShare(context, shareChannel, 5, downloadTask.videoUrl,
                downloadTask.thumbUrl, downloadTask.resId, downloadTask.title);
		return true;
	}


    /**
     * This class keeps no state, so activity results and new intents need no handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
