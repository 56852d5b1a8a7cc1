/*
 * Opens the video list screens inside this package, copying the parsed action parameters into
 * intent extras. WallpaperSetter uses it for list requests when no qualifying external package is
 * found, and RemoteVideoAction builds one as its fallback.
 */
package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;
import android.content.Intent;

import com.dalneno.corelib.intent.ActionParser;
import com.dalneno.corelib.util.SystemUtil;
import com.video.dalneno.videopaper.plugin.activity.AutoAppendVideoListActivity;
import com.video.felink.videopaper.plugin.activity.VideoListActivity;

public class VideoListAction extends com.dalneno.corelib.intent.VideoListAction {

    public VideoListAction(Context context, ActionParser.ActionData data, String actionSchemeUri) {
        super(context, data, actionSchemeUri);
    }

    @Override
    public void onVideoList() {
        Intent intent = new Intent();
        intent.setClass(context, VideoListActivity.class);
        // The ids, start index, page index, source type and single-video flag pass through
        // unchanged under these fixed keys.
        intent.putExtra("VIDEO_IDS", params.videoIds);
        intent.putExtra("VIDEO_START_INDEX", params.startVideoIndex);
        intent.putExtra("INTENT_TAG_FROM_TYPE_PAGE_INDEX", params.pageIndex);
        intent.putExtra("VIDEO_FROM_TYPE", params.fromType);
        intent.putExtra("VIDEO_SINGLE", params.isSingleVideo);
        SystemUtil.startActivityOrToast(context, intent);
    }

    @Override
    public void onVideoListAppendCurrent() {
        Intent intent = new Intent();
        intent.setClass(context, AutoAppendVideoListActivity.class);
        // Only the source type is passed, so the append screen receives no video ids.
        intent.putExtra("VIDEO_FROM_TYPE", params.fromType);
        SystemUtil.startActivityOrToast(context, intent);
    }
}
