/*
 * List-style video player view built on PluginDetailActivityContainer. It adds ad-id setup, page
 * tracking and a Handler through which the host drives its lifecycle. setData resolves four ad ids
 * into static fields of AdIdResolver, which the start and end tracking methods read, so setData
 * must run before tracking fires to report the right adTypeMain. Resume and load-complete paths
 * call reportPageView; pause paths call reportClick with the same ids.
 */
package com.video.dalneno.videopaper.plugin.reflect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.videopaper.activity.view.AdIdResolver;
import com.dalneno.videopaper.activity.view.VideoListParams;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.video.felink.videopaper.plugin.view.PluginDetailActivityContainer;

/**
 * @Description:    视频一览播放界面
 */

public class VideoPlayerListView extends PluginDetailActivityContainer {
    /**
     * Item layout id; 0, left by the shorter constructors, means the superclass layout is used.
     */
    private int itemLayoutId;

    public VideoPlayerListView(Context context) {
        super(context);
    }

    public VideoPlayerListView(Context context, int itemLayoutId) {
        super(context);
        this.itemLayoutId = itemLayoutId;
    }

    public VideoPlayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(VideoListParams config) {
        super.setData(config);
        // The array must hold at least four entries, for main type, sub type, first code and
        // second code. The targets are static, so the last view configured sets the values every
        // instance reports.
        int[] adIds = AdIdResolver.getAdIds(config.dataSourceType, config.adsPosition);
        AdIdResolver.adTypeMain = adIds[0];
        AdIdResolver.adTypeSub = adIds[1];
        AdIdResolver.adCodeFirst = adIds[2];
        AdIdResolver.adCodeSecond = adIds[3];
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        submitPlayPageStartCvEvent();
        // Resume sends the start events and then a page view with the fixed id; onActivityPause
        // mirrors this with click events for the same ids.
        ActionTracker.reportPageView(AppContextHolder.getContext(), 98030013);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        submitPlayPageEndCvEvent();
        ActionTracker.reportClick(AppContextHolder.getContext(), 98030013);
    }

    @Override
    public void onVideoViewResume() {
        // Before the first load has completed, and with network available, the view reloads
        // instead of resuming; otherwise only the current detail view, if any, is resumed.
        if (!loadCompleted && AndroidVersion.isNetworkAvailable(getContext())) {
            onReload();
        } else {
            VideoDetailView currentVideoDetail = getCurrentDetailView();
            if (currentVideoDetail != null) {
                currentVideoDetail.onVideoViewResume();
            }
        }
        // The start events are sent in both branches.
        submitPlayPageStartCvEvent();
    }

    @Override
    public void onVideoViewPause() {
        VideoDetailView currentVideoDetail = getCurrentDetailView();
        if (currentVideoDetail != null) {
            currentVideoDetail.onVideoViewPause();
        }
        submitPlayPageEndCvEvent();
    }

    @Override
    public int getItemLayoutId() {
        return itemLayoutId != 0 ? itemLayoutId : super.getItemLayoutId();
    }

    @Override
    public void onLoadCompleted(boolean isItem, int dataCount) {
        super.onLoadCompleted(isItem, dataCount);
        submitPlayPageStartCvEvent();
    }

    private void submitPlayPageStartCvEvent() {
        ActionTracker.reportPageView(com.dalneno.corelib.app.AppContextHolder.getContext(),
                AdIdResolver.adTypeMain);
        ActionTracker.reportPageView(com.dalneno.corelib.app.AppContextHolder.getContext(),
                98020001);
    }

    private void submitPlayPageEndCvEvent() {
        ActionTracker.reportClick(com.dalneno.corelib.app.AppContextHolder.getContext(),
                AdIdResolver.adTypeMain);
        ActionTracker.reportClick(com.dalneno.corelib.app.AppContextHolder.getContext(),
                98020001);
    }


    /**
     * Created at field initialisation with the no-argument Handler constructor, so it binds to the
     * Looper of the constructing thread; the view must be built on a thread that has one.
     */
    public Handler pluginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PluginHandlerInterface.MSG_ACTIVITY_RESUME:
                    onActivityResume();
                    break;
                case PluginHandlerInterface.MSG_ACTIVITY_RESULT:
                    // Senders must put resultCode in arg1 and requestCode in arg2, the reverse of
                    // the callback's parameter order, with the result Intent in obj.
                    int resultCode = msg.arg1;
                    int requestCode = msg.arg2;
                    Intent data = (Intent) msg.obj;
                    onActivityResule(requestCode, resultCode, data);
                    break;
                case PluginHandlerInterface.MSG_ACTIVITY_PAUSE:
                    onActivityPause();
                    break;
                case PluginHandlerInterface.MSG_ACTIVITY_DESTROY:
                    onActivityDestroy();
                    break;
                case PluginHandlerInterface.MSG_ACTIVITY_BACK_PRESS:
                    onActivityBack();
                    break;
                case PluginHandlerInterface.MSG_ACTIVITY_NEW_INTENT:
                    // obj must be an Intent, or the cast throws ClassCastException; unknown what
                    // codes are ignored.
                    Intent newIntent = (Intent) msg.obj;
                    onActivityNewIntent(newIntent);
                    break;
            }
        }
    };

    public Handler getPluginHandler() {
        return pluginHandler;
    }
}
