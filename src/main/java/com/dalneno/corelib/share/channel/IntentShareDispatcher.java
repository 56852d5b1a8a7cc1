/*
 * Opens other apps with an ACTION_SEND intent to share a video's text and link, optionally with a
 * compressed thumbnail. Each shareToX override checks the network, then calls shareToPackage with
 * a package name from resources, an optional activity class, getShareText as the subject and a
 * random slogan as the text. shareToPackage checks that the package is installed and resolves a
 * VideoItem from the data. It then builds and starts the intent inside a Runnable handed to
 * ThreadUtil.execute; for image shares it waits on ImageLoader and writes a JPEG through
 * ShareUtils. Every shareToX returns true, so ShareDispatcher.share never reaches its fallback for
 * these channels.
 */
package com.dalneno.corelib.share.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.VideoItem;
import com.dalneno.corelib.share.item.ShareItem;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.videopaper.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class IntentShareDispatcher<T> extends ShareDispatcher<T> {

    /**
     * Fixed activity class names that shareToPackage passes to ComponentName, so the intent
     * targets that exact activity inside the package instead of letting the system choose one.
     */
    private final String wechatImageActivity = "com.tencent.mm.ui.tools.ShareImgUI";
    private final String wechatTimelineActivity = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private final String qzoneActivity = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
    private final String qqActivity = "com.tencent.mobileqq.activity.JumpActivity";
    private final String weiboActivity = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    public IntentShareDispatcher(Context context) {
        super(context);
    }

    /**
     * Returns quietly, with no message, when data yields no VideoItem, when the image cannot be
     * saved, or when image loading does not complete; only the not-installed case shows a toast.
     * The text argument is put in front of the share link.
     */
    public void shareToPackage(final Context context, final String packageName, final String activityName, final String subject, final String text, T data, final boolean sendImage) {
        // Checked first so the toast can name the app through ShareUtils.getAppName, rather than
        // startActivity being tried for a package that is not there.
        if (!AndroidVersion.isPackageInstalled(context, packageName)) {
            ToastUtils.showToast(context.getString(R.string.not_installed_tips, ShareUtils.getAppName(packageName)));
            return;
        }

        // A DownloadTask contributes its wrapped VideoItem and a VideoItem is used directly; any
        // other type, or a DownloadTask whose getVideoItem returns null, ends the share here.
        VideoItem item = null;
        if (data instanceof DownloadTask) {
            item = ((DownloadTask) data).getVideoItem();
        }
        if (item == null && !(data instanceof VideoItem))
            return;
        if (item == null)
            item = (VideoItem) data;
        // Example: text "Hi " with resId 42 gives "Hi " followed by the share link ending in
        // resid=42.
        final String content = text + "http://share.example/android/sharevideores.aspx?resid=" + item.resId;
        // Copied into a final local because the anonymous Runnable and listener below can only
        // capture final variables.
        final VideoItem finalItem = item;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                // The same content goes into the standard text extra and into two other keys, so a
                // receiver reading any one of them gets the full message.
                intent.putExtra("sms_body", content);
                intent.putExtra("Kdescription", content);
                // A null or empty activityName only limits the intent to the package and lets the
                // system pick the matching activity there; otherwise the component is set
                // explicitly.
                if (TextUtils.isEmpty(activityName)) {
                    intent.setPackage(packageName);
                } else {
                    intent.setComponent(new ComponentName(packageName, activityName));
                }
                if (!sendImage) {
                    intent.setType("text/plain");
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity, such as the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // The intent is built first and finished inside the callback. Only
                    // onLoadingComplete is overridden, so a failed or cancelled load starts
                    // nothing.
                    ImageLoader.getInstance().loadImage(finalItem.imageUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            String imgPath = ShareUtils.createShareImageFile();
                            // Compresses to at most 30 KB before the intent is sent; if saving
                            // fails, the share is dropped without notice.
                            if (ShareUtils.saveBitmapAsJpeg(loadedImage, imgPath, 30)) {
                                intent.setType("image/*");
                                Uri uri = Uri.parse("file://" + imgPath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean shareToWechat(Context context, boolean isCircle, int mode, T data) {
        // With no network a toast is shown and true is still returned, which keeps
        // ShareDispatcher.share from trying its fallback.
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        // The isCircle branch targets the timeline activity and attaches the image; the other
        // branch targets the image activity but sends only text.
        if (isCircle) {
            shareToPackage(context, context.getString(R.string.package_wechat), wechatTimelineActivity,
                    getShareText(context, data), ShareUtils.getRandomSlogan(), data, true);
        } else {
            shareToPackage(context, context.getString(R.string.package_wechat), wechatImageActivity, getShareText(context,
                    data), ShareUtils.getRandomSlogan(), data, false);
        }
        return true;
    }

    @Override
    public boolean shareToQq(boolean isZone, Context context, Handler handler, int mode, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        // isZone picks the zone package and activity and attaches the image; otherwise a text-only
        // share goes to the other package's activity.
        if (isZone) {
            shareToPackage(context, context.getString(R.string.package_qq_zone), qzoneActivity, getShareText(context, data),
                    ShareUtils.getRandomSlogan(), data, true);
        } else {
            shareToPackage(context, context.getString(R.string.package_qq), qqActivity, getShareText(context, data), ShareUtils.getRandomSlogan(), data, false);
        }
        return true;
    }

    @Override
    public boolean shareToWeibo(Context context, int mode, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        // This channel always attaches the image.
        shareToPackage(context, context.getString(R.string.package_weibo), weiboActivity, getShareText(context, data), ShareUtils.getRandomSlogan(), data, true);
        return true;
    }

    @Override
    public boolean shareToFacebook(Context context, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        // A null activity name makes shareToPackage set only the package, so the system resolves
        // that app's own ACTION_SEND handler. The channels below repeat this text-only pattern.
        shareToPackage(context, context.getString(R.string.package_facebook), null, getShareText(context, data), ShareUtils.getRandomSlogan(), data, false);
        return true;
    }

    @Override
    public boolean shareToInstagram(Context context, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        shareToPackage(context, context.getString(R.string.package_instagram), null, getShareText(context, data), ShareUtils.getRandomSlogan(), data, false);
        return true;
    }

    @Override
    public boolean shareToSnapchat(Context context, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        shareToPackage(context, context.getString(R.string.package_snapchat), null, getShareText(context, data), ShareUtils.getRandomSlogan(), data, false);
        return true;
    }

    @Override
    public boolean shareToGoogle(Context context, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        shareToPackage(context, context.getString(R.string.package_google), null, getShareText(context, data), ShareUtils.getRandomSlogan(), data, false);
        return true;
    }

    @Override
    public boolean shareToTwitter(Context context, T data) {
        if (!AndroidVersion.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.net_break_tip);
            return true;
        }
        shareToPackage(context, context.getString(R.string.package_twitter), null, getShareText(context, data), ShareUtils.getRandomSlogan(), data, false);
        return true;
    }

    @Override
    public boolean share(ShareItem shareItem, Context context, T data) {
        return super.share(shareItem, context, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
