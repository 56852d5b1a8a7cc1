/*
 * For an already subscribed video, builds a lock-screen URI from the item and its playable cached
 * file and sets it as the data of an otherwise empty intent. It then starts whichever activity
 * handles that intent through SystemUtil.
 */
package com.video.felink.videopaper.plugin.presenter;

import android.content.Context;
import android.content.Intent;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.helper.IntentUriBuilder;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.activity.presenter.DetailViewCallback;
import com.dalneno.videopaper.cache.VideoCacheUtil;

public class ShareIntentPresenter extends VideoDetailItemPresenter{

    public ShareIntentPresenter(Context context,
                                DetailViewCallback view) {
        super(context, view);
    }

    @Override
    public void onAlreadySubscribed(DownloadTask info) {
        Intent intent = new Intent();
        intent.setData(IntentUriBuilder.buildLockUri(context,
                10, info, VideoCacheUtil.findPlayableFile(
                        String.valueOf(info.resId),
                        info.title, info.videoUrl)));
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an activity, and context here may be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SystemUtil.startActivitySafely(context,
                intent);
    }
}
