/*
 * Hosts the video detail screen. It plugs this plugin's share handler, session id and detail
 * adapter into the shared base container, and turns a right swipe into navigation to home or to
 * another detail page. The adapter is built once and then reused from the inherited field.
 */
package com.video.felink.videopaper.plugin.view.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalneno.corelib.config.UserOpManager;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.navigation.PageNavigator;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.videopaper.activity.adapter.BaseVideoDetailAdapter;
import com.dalneno.videopaper.activity.view.AbsVideoDetailActivityContainer;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.activity.AppVideoDetailVerticalActivity;
import com.video.felink.videopaper.plugin.adapter.AppVideoVideoDetailAdapter;
import com.video.dalneno.videopaper.plugin.d.ShareStatHandler;
import com.video.felink.videopaper.plugin.account.SessionHelper;

public class VideoDetailActivityContainer extends AbsVideoDetailActivityContainer {

    public VideoDetailActivityContainer(Context context) {
        super(context);
    }

    public VideoDetailActivityContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ShareDispatcher createShareTool() {
        // The share handler is built on the activity the container is attached to.
        return new ShareStatHandler(getAttachedActivity());
    }

    @Override
    protected BaseVideoDetailAdapter getVideoDetailDataAdapter() {
        // The adapter is created on the first call only. Later calls return the cached instance
        // even if params change afterwards.
        if (videoDetailAdapter == null) {
            // source types 5 and 4 use the lock-screen layout
            if (params != null
                    && (params.dataSourceType == 5 || params.dataSourceType == 4)) {
                videoDetailAdapter = new AppVideoVideoDetailAdapter(getContext(), R.layout
                        .item_video_detail_data_rv_for_lock);
            } else {
                videoDetailAdapter = new AppVideoVideoDetailAdapter(getContext(), R.layout
                        .item_video_detail_data_rv);
            }
        }
        return videoDetailAdapter;
    }

    @Override
    public String getSessionId() {
        return SessionHelper.getSessionId();
    }

    @Override
    public void onSwipeRight() {
        // In single mode this opens home only while the empty view shows. Otherwise a swipe in
        // single mode does nothing.
        if (isShowEmpty && params.singleMode) {
            PageNavigator.openHome(getContext());
        } else if (!params.singleMode) {
            DownloadTask task = getCurrentDetailBean();
            // Private tasks and a missing current item open nothing.
            if (task != null && !task.isPrivate) {
                String pushVideoId = params.pushVideoId;
                // The ids are compared as strings. For example, a pushVideoId of "123" and a resId
                // of 123 match, so the pushed video does not reopen itself.
                if (params != null && !TextUtils.isEmpty(pushVideoId) && pushVideoId.equals("" + task.resId)) {
                    return;
                }
                UserOpManager.recordOperation("DP06");
                // The static flag is set before navigation, so it is in place when the new detail
                // page opens.
                AppVideoDetailVerticalActivity.disablePauseNotify = true;
                PageNavigator.openDetail(getContext(), task.resId, hideVideo);
            }
        }
    }
}
