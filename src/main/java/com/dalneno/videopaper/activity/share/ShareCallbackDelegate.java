/*
 * Share dispatcher that forwards item building, activity results, new intents and WeChat, QQ and
 * Weibo sharing unchanged to a wrapped dispatcher. Saving an image and reporting instead run the
 * base class behaviour first. They then pass DownloadTask parameters to the detail action handler,
 * which saves the file or reports the video. The wrapped dispatcher never receives saveImage or
 * report calls from here.
 */
package com.dalneno.videopaper.activity.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.share.item.ShareItem;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.activity.view.VideoDetailView;

import java.util.List;

/**
 * 分享回调代理添加特殊回调处理
 * 主要是对举报和保存图片的特殊处理
 */
public class ShareCallbackDelegate<T> extends ShareDispatcher<T> {

    private ShareDispatcher<T> delegate;

    private VideoDetailView detailView;

    private DetailActionHandler detailCallback;

    public ShareCallbackDelegate(Context context, ShareDispatcher<T> delegate, VideoDetailView detailView,
                                 DetailActionHandler detailCallback) {
        super(context);
        this.delegate = delegate;
        this.detailView = detailView;
        this.detailCallback = detailCallback;
    }

    @Override
    public List<ShareItem> buildShareItems(int sharePlatformFlag) {
        return delegate.buildShareItems(sharePlatformFlag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        delegate.onNewIntent(intent);
    }

    @Override
    public boolean shareToWechat(Context context, boolean isFriendType, int shareType, T shareParam) {
        return delegate.shareToWechat(context, isFriendType, shareType, shareParam);
    }

    @Override
    public boolean shareToQq(boolean isQZone, Context context, Handler handler, int shareType, T shareParam) {
        return delegate.shareToQq(isQZone, context, handler, shareType, shareParam);
    }

    @Override
    public boolean shareToWeibo(Context context, int shareType, T shareParam) {
        return delegate.shareToWeibo(context, shareType, shareParam);
    }

    @Override
    public boolean saveImage(Context context, T shareParam) {
        // The base saveImage runs before the version check, so it happens even when false is
        // returned.
        super.saveImage(context, shareParam);
        if(!AndroidVersion.isSupported(context)){
            return false;
        }
        // A parameter that is not a DownloadTask saves nothing, yet the method still returns true.
        if (shareParam instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) shareParam;
            detailCallback.saveToLocal(downloadTask);
        }
        return true;
    }

    @Override
    public boolean report(Context context, T shareParam) {
        super.report(context, shareParam);
        if (shareParam instanceof DownloadTask) {
            // resId must be numeric, because Long.parseLong throws NumberFormatException
            // otherwise; the parsed value is the video id passed on.
            detailCallback.reportVideo(Long.parseLong(((DownloadTask) shareParam).resId));
        }
        return true;
    }


}
