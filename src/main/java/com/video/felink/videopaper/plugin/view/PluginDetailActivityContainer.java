/*
 * Supplies its layouts, item adapter and share tool to AbsVideoDetailActivityContainer. The
 * adapter is created on first request and reused after that. Loaded video data is handed to the
 * base class, and then the container fades in. Right swipes do nothing, and this container
 * provides no session id.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.videopaper.activity.adapter.BaseVideoDetailAdapter;
import com.dalneno.videopaper.activity.view.AbsVideoDetailActivityContainer;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.adapter.PluginVideoDetailAdapter;
import com.video.dalneno.videopaper.plugin.d.ShareIntentHandler;
import com.video.dalneno.videopaper.plugin.d.ShareMenuProvider;

import java.util.ArrayList;

public class PluginDetailActivityContainer extends AbsVideoDetailActivityContainer {

    public PluginDetailActivityContainer(Context context) {
        super(context);
    }

    public PluginDetailActivityContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onSwipeRight() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_video_detail;
    }

    public int getItemLayoutId() {
        return R.layout.item_video_detail_sh;
    }

    @Override
    protected BaseVideoDetailAdapter getVideoDetailDataAdapter() {
        // Created lazily. The item layout comes from getItemLayoutId(), so a subclass that
        // overrides that method changes the item layout.
        if (videoDetailAdapter == null) {
            videoDetailAdapter = new PluginVideoDetailAdapter(getContext(), getItemLayoutId());
        }
        return videoDetailAdapter;
    }

    @Override
    public void onVideoInfoLoadedSuccess(ArrayList<DownloadTask> vItemInfos) {
        super.onVideoInfoLoadedSuccess(vItemInfos);
        // The fade-in starts only after the base class has processed the loaded list.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
    }

    @Override
    public ShareDispatcher createShareTool() {
        // Intent-based sharing is used only when the platform check passes and the target package
        // is installed, with 9198 passed to the package check. Otherwise sharing falls back to
        // ShareMenuProvider.
        if (AndroidVersion.isShareSupported(getContext()) && PackageUtils.isInstalled(getContext(), AppConfig.TARGET_PACKAGE_NAME, 9198)) {
            return new ShareIntentHandler(getContext());
        } else {
            return new ShareMenuProvider<>(getContext());
        }
    }

    @Override
    public String getSessionId() {
        // Unlike the item view, which returns SessionHelper's id, this returns null, so callers
        // must handle a null session id.
        return null;
    }
}
