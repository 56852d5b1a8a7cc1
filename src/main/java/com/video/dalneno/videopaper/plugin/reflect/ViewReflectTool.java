/*
 * Lazily created singleton that builds player views for callers. getVideoPlayer and the full
 * list-view builder first initialise BasePluginVideoPaperApplication and run doInit. On first run
 * doInit stores a creation time and seeds preferences; when the AppIdentity installed check
 * passes, it binds a service through Pandahome2ReflectInvoker and calls
 * VideoPaperDownloader.downloadOnWifi. Every list-view overload ends in the nine-argument one,
 * which picks an item layout, parses ad content, builds a VideoListParams, and returns the view
 * paired with its plugin handler.
 */
package com.video.dalneno.videopaper.plugin.reflect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dalneno.corelib.config.ConfigConstants;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.util.AppIdentity;
import com.dalneno.corelib.util.log.EventLogger;
import com.dalneno.corelib.video.VideoPreparedListener;
import com.dalneno.corelib.helper.LiveWallpaperUtils;
import com.dalneno.corelib.webview.AdvertParser;
import com.solvelia.ad.AdvertSDKManager;

import java.util.List;
import com.dalneno.videopaper.activity.msg.MessageView;
import com.dalneno.videopaper.activity.view.VideoListParams;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;
import com.video.dalneno.videopaper.plugin.dowload.VideoPaperDownloader;

public class ViewReflectTool extends AbsViewReflectTool {
    /**
     * Only assigned inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static ViewReflectTool instance;

    private ViewReflectTool() {

    }

    public synchronized static ViewReflectTool getInstance() {
        if (instance == null) {
            instance = new ViewReflectTool();
        }
        return instance;
    }

    private void doInit(Context context) {
        // A stored creation time of 0 marks the first run; writing the current time below keeps
        // this block from running again.
        long create_pandahome_time = PreferenceHelper.getInstance(context)
                .getCreateTime();
        // 首次启动：尚未记录创建时间
        if (create_pandahome_time == 0L) {
            // 关注有福利的提醒 第一次进入壁纸时默认显示
            if (!AppIdentity
                    .isHostApp(context)) {
                // Only when AppIdentity reports a non-host app: sound is switched off, the follow
                // tip is enabled and the event is logged.
                PreferenceHelper.getInstance(context)
                        .setSoundOn(false);
                PreferenceHelper.getInstance(context)
                        .setShowFollowTip(true);
                EventLogger.logEvent("tag_is_show_follow_scribe_spxq");
            }

            // Written whether or not the host check passed.
            PreferenceHelper.getInstance(context).setCreateTime(
                    System.currentTimeMillis());
        }
        // pandaHome是否安装有效判断，有效才处理
        if (AppIdentity.isPandaHomeInstalled(context)) {
            // 服务初始化绑定
            Pandahome2ReflectInvoker.bindServiceFromOtherProcess(context
                    .getApplicationContext());

            // 免费视频壁纸预加载
            VideoPaperDownloader.getInstance()
                    .downloadOnWifi(context);
        }
    }

    @Override
    public MessageView getVideoPlayer(Context context, int dataSourceType, Handler handler) {
        if (context != null) {
            BasePluginVideoPaperApplication.init(context,
                    context.getApplicationContext());
        }
        // doInit runs even when context is null and the application init above was skipped.
        doInit(context);
        return null;
    }

    @Override
    public MessageView getVideoPlayerListView(Context context, int dataSourceType, Handler handle) {
        // Defaults to a one-entry start list of 0, position 0 and activity hash code 0.
        return getVideoPlayerListView(context, dataSourceType, new long[]{0},
                0, 0, handle);
    }

    @Override
    public MessageView getVideoPlayerListViewStartLocal(Context context, int dataSourceType, Handler handler) {
        // When no live wallpaper is active, the saved video id is reset to "0" before the current
        // id is read.
        if (!LiveWallpaperUtils.isLiveWallpaperActive(context)) {
            PreferenceHelper.getInstance(context).setVideoId(String.valueOf(0));
        }
        long startPlayId = 0;
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(context)
                .getCurrentVideoId())) {
            // An id that fails to parse is printed and startPlayId stays 0.
            try {
                startPlayId = Long.parseLong(PreferenceHelper.getInstance(context)
                        .getCurrentVideoId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The default id maps to 0; for example, a stored "2631436" yields {0}, while "512" yields
        // {512}.
        long[] startPlayList = new long[]{
                startPlayId == DEFAULT_VIDEO_ID ? 0 : startPlayId
        };
        return getVideoPlayerListView(context, dataSourceType, startPlayList, 0, 0, handler);
    }

    @Override
    public MessageView getVideoPlayerListView(Context context,
                                              int dataSourceType, long[] startPlayList, int activityPosition,
                                              final int activityHashCode, Handler handler) {
        // No ad ids and no ad content are passed.
        return getVideoPlayerListView(context, dataSourceType, startPlayList,
                null, null, activityPosition, activityHashCode, handler);
    }

    @Override
    public MessageView getVideoPlayerListView(final Context context,
                                              int dataSourceType, long[] startPlayList, int[] adIds,
                                              String adsContent, int activityPosition, int activityHashCode, Handler handler) {
        return getVideoPlayerListView(context,
                dataSourceType,
                startPlayList, adIds, adsContent,
                activityPosition,
                activityHashCode, handler, false);
    }


    @Override
    public MessageView getVideoPlayerListView(final Context context, int dataSourceType, long[] startPlayList, int[] adIds, String adsContent, int activityPosition, final int activityHashCode, final Handler handler, boolean enableLoadAds) {
        if (context != null) {
            BasePluginVideoPaperApplication.init(context,
                    context.getApplicationContext());
        }
        doInit(context);

        VideoPlayerListView videoDetailView;
        // Data source types 4 and 5 use the lock-screen item layout; all others keep the
        // superclass layout.
        if (dataSourceType == 4 || dataSourceType == 5) {
            videoDetailView = new VideoPlayerListView(context, R.layout.item_video_detail_rv_lock);
        } else {
            videoDetailView = new VideoPlayerListView(context);
        }
        // adsContent is passed as given, including null from the shorter overloads.
        List<AdvertSDKManager.AdvertInfo> adParser = AdvertParser.parse(adsContent);

        VideoListParams config = new VideoListParams.Builder()
                .setHandler(handler)
                .setStartPlayList(startPlayList)
                .setPosition(activityPosition)
                .setDataSourceType(dataSourceType)
                .setCount(ConfigConstants.DEFAULT_COUNT)
                .setStartPage(activityHashCode)
                .setAutoPlay(dataSourceType == 2 ||
                        dataSourceType == 7)
                .setDelay(VideoPreparedListener.getIdleState())
                .setAdIds(adIds)
                .setAdverts(adParser)
                .setShowAd(enableLoadAds)
                .build();
        // setData runs before initView, so the configuration and the static ad ids are set when
        // the view is built.
        videoDetailView.setData(config);
        videoDetailView.initView();

        // The plugin handler is returned with the view so the host can post PluginHandlerInterface
        // messages to it.
        return MessageView.create(videoDetailView, videoDetailView.getPluginHandler());
    }

    /**
     * Public and non-final; a start id equal to this value is replaced with 0 in
     * getVideoPlayerListViewStartLocal.
     */
    public static int DEFAULT_VIDEO_ID = 2631436;

    public View getVideoPlayerListViewForHL(Context context) {
        // Uses data source type 1 and no Handler, returning only the view from the wrapper.
        MessageView messageView = getVideoPlayerListViewStartLocal(context, 1, null);
        return messageView.resultView;
    }

}
