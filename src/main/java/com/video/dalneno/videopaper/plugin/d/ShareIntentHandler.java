/*
 * Builds the six-entry share menu and turns a chosen target into an Intent that opens an in-app
 * share activity for WeChat, QQ or QZone, or Weibo. Each Intent carries the DownloadTask's title,
 * thumbnail and a share-page link made from its resId. Every share method fills the same extras
 * (type, title, scaleH/scaleW, thumbUrl, url), launches through SystemUtil.startActivitySafely and
 * returns true. No state is kept between calls, so the methods can be called in any order.
 */
package com.video.dalneno.videopaper.plugin.d;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.share.channel.ShareUtils;
import com.dalneno.corelib.share.item.ShareItem;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentHandler extends ShareDispatcher<DownloadTask> {

	public ShareIntentHandler(Context context) {
		super(context);
	}

    @Override
    public List<ShareItem> buildShareItems(int channel) {
        // The third ShareItem argument is the item id. Friends is 1, moments 2, QQ 3, Weibo 5 and
        // QZone 4, the same codes ShareStatHandler reports, and copy link is 8. List order sets
        // the display order, which is why QZone comes after Weibo.
        List<ShareItem> items = new ArrayList<ShareItem>();
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_wechat_friends),
                R.drawable.share_logo_wx_friend, 1, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_wechat_circle),
                R.drawable.share_logo_wx_circle, 2, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_qq),
                R.drawable.share_logo_qq, 3, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_weibo),
                R.drawable.share_logo_weibo, 5, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_qzone),
                R.drawable.share_logo_qq_zone, 4, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_copy_link),
                R.drawable.share_logo_copy, 8, ""));
        return items;
    }

    @Override
    public boolean shareToWechat(Context context, boolean isTimeline,
                                    int shareChannel, DownloadTask downloadTask) {
        // Unlike the QQ and Weibo methods, this target is found by action string rather than by an
        // explicit class name, so whatever activity declares that action receives the Intent.
        Intent intent = new Intent("com.nd.android.pandahome2.wxapi.SendToWXActivity");
        intent.putExtra("content", ShareUtils.getRandomSlogan());
        // The "type" extra picks the WeChat scene. For the timeline it is "2", with a slogan as
        // the title. For a friend chat it is "1", with a title joining the share string, the task
        // title and the video-wallpaper string.
        if (isTimeline) {
            intent.putExtra("type", "2");
            intent.putExtra("title", ShareUtils.getRandomSlogan());
        } else {
            intent.putExtra("type", "1");
            intent.putExtra("title",  context.getString(R.string.share)
                    +""+downloadTask.title+""+context.getString(R.string.a_video_wallpaper));
        }

        // A fixed 110 by 110 scale is passed with every share target in this class.
        intent.putExtra("scaleH", 110);
        intent.putExtra("scaleW", 110);
        // The link is the share page address with downloadTask.resId appended as the resid query
        // value, so a null resId would appear as the text "null".
        intent.putExtra("url", "http://share.example/android/sharevideores.aspx?resid=" + downloadTask.resId);
        intent.putExtra("thumbUrl", downloadTask.thumbUrl);

        // The launch result is not checked, and true is returned in every case.
        SystemUtil.startActivitySafely(context, intent);
        return true;
    }

    @Override
    public boolean shareToQq(boolean isQZone, Context context, Handler handler,
                                int shareChannel, DownloadTask downloadTask) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.nd.android.pandahome2.qqapi.SendToQQActivity");
        // For QQ the share link goes into content as well as url, whereas the WeChat method puts a
        // slogan into content.
        intent.putExtra("content",
                "http://share.example/android/sharevideores.aspx?resid="+downloadTask.resId);
        // "1" selects plain QQ and "2" QZone, the same codes the WeChat branch uses, with the
        // condition written the other way round.
        if (!isQZone) {
            intent.putExtra("type", "1");
        } else {
            intent.putExtra("type", "2");
        }
        intent.putExtra("title", ShareUtils.getRandomSlogan());
        intent.putExtra("scaleH", 110);
        intent.putExtra("scaleW", 110);
        intent.putExtra("thumbUrl", downloadTask.thumbUrl);
        intent.putExtra("url", "http://share.example/android/sharevideores.aspx?resid=" + downloadTask.resId);
        SystemUtil.startActivitySafely(context, intent);
        return true;
    }

    @Override
    public boolean shareToWeibo(Context context, int shareChannel, DownloadTask downloadTask) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.nd.android.pandahome2.wbapi.SendToWeiBoActivity");
        // Weibo content is a fixed string resource, not built from the task title.
        intent.putExtra("content", context.getString(R.string.share_video_wallpaper));
        intent.putExtra("title", ShareUtils.getRandomSlogan());
        intent.putExtra("scaleH", 110);
        intent.putExtra("scaleW", 110);
        intent.putExtra("thumbUrl", downloadTask.thumbUrl);
        intent.putExtra("url", "http://share.example/android/sharevideores.aspx?resid=" + downloadTask.resId);
        SystemUtil.startActivitySafely(context, intent);
        return true;
    }

    /**
     * Nothing is tracked after launch, so activity results and new intents are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
