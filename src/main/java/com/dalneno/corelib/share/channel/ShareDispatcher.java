/*
 * Lists share targets and routes the chosen target to a channel method. buildShareItems produces
 * the menu entries with numeric codes, and share switches on the chosen item's code to call the
 * abstract or overridable channel methods that subclasses implement. If the channel returns false
 * and the data is a DownloadTask, share handles the SMS, email and copy-link codes itself, using a
 * slogan and a link built from resId. The type field, set through setType, is passed on to the
 * channel methods and to the clipboard copy.
 */
package com.dalneno.corelib.share.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.clipboard.ClipboardUtil;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.model.VideoItem;
import com.dalneno.corelib.share.item.ShareItem;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareDispatcher<T> {

    /**
     * Read and written only through getEnabled and setEnabled; false until set.
     */
    private boolean isEnabled = false;
    /**
     * Used by buildShareItems to load labels; share and getShareText use the Context passed to
     * them instead.
     */
    public Context context;
    /**
     * Passed as the mode argument to shareToWechat, shareToQq and shareToWeibo, and to
     * ClipboardUtil.copyShareLink.
     */
    protected int type;

    public ShareDispatcher(Context context) {
        this.context = context;
    }

    public boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * The parameter type hides the field, and only the parameter decides whether the extra entries
     * are added. The numeric codes match the cases in share, and the list order is the menu order,
     * so code 4 comes after code 5. Example: type 0 on API 18 or newer gives 8 items, type 0 on
     * older versions gives 7, and any other type gives 6.
     */
    public List<ShareItem> buildShareItems(int type) {
        List<ShareItem> items = new ArrayList<ShareItem>();
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_wechat_friends), R.drawable.share_logo_wx_friend, 1, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_wechat_circle), R.drawable.share_logo_wx_circle, 2, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_qq), R.drawable.share_logo_qq, 3, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_weibo), R.drawable.share_logo_weibo, 5, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_qzone), R.drawable.share_logo_qq_zone, 4, ""));
        items.add(new ShareItem(context.getResources().getString(R.string.share_label_copy_link), R.drawable.share_logo_copy, 8, ""));

        if (type == 0) {
            // The save entry is offered only on API 18 (JELLY_BEAN_MR2) or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                items.add(new ShareItem(context.getResources().getString(R.string.share_label_save), R.drawable.share_logo_save, 9, ""));
            }
            items.add(new ShareItem(context.getResources().getString(R.string.share_label_report), R.drawable.share_logo_report, 10, ""));
        }

        return items;
    }

    /**
     * Returns true once a step reports the share handled. Unknown codes, and data other than a
     * DownloadTask that no channel handled, return false.
     */
    public boolean share(ShareItem shareItem, final Context context, T data) {
        boolean result = false;
        // Codes 6, 7 and 8 have no case here and go to the section below. Channels whose method
        // returns false, such as the default saveImage and report, go there too.
        switch (shareItem.getType()) {
            case 1:
                result = shareToWechat(context, false, getType(), data);
                break;
            case 2:
                result = shareToWechat(context, true, getType(), data);
                break;
            case 3:
                result = shareToQq(false, context, AppContextHolder.getHandler(), getType(), data);
                break;
            case 4:
                result = shareToQq(true, context, AppContextHolder.getHandler(), getType(), data);
                break;
            case 5:
                result = shareToWeibo(context, getType(), data);
                break;
            case 11:
                result = shareToFacebook(context, data);
                break;
            case 12:
                result = shareToInstagram(context, data);
                break;
            case 13:
                result = shareToSnapchat(context, data);
                break;
            case 14:
                result = shareToGoogle(context, data);
                break;
            case 15:
                result = shareToTwitter(context, data);
                break;
            case 9:
                result = saveImage(context, data);
                break;
            case 10:
                result = report(context, data);
                break;
        }
        // A handled channel returns at once, so the fallback below never runs for it.
        if (result) return result;

        // The fallback needs resId from a DownloadTask, so any other data type ends with false.
        if (!(data instanceof DownloadTask))
            return false;
        DownloadTask downloadTask = (DownloadTask) data;
        final String commonShareContent = ShareUtils.getRandomSlogan() + context.getString(R.string.detail_share_to_video_wallpaper) + "http://share.example/android/sharevideores.aspx?resid=" + downloadTask.resId;
        // Code 6 also requires the data to be a VideoItem as well as a DownloadTask; otherwise
        // result stays false.
        if (shareItem.getType() == 6) {
            if (data instanceof VideoItem) {
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                sendIntent.putExtra("sms_body", commonShareContent);
                sendIntent.setType("vnd.android-dir/mms-sms");
                SystemUtil.startActivityOrToast(context, sendIntent);
                result = true;
            }
        } else if (shareItem.getType() == 7) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.detail_share));
            sendIntent.putExtra(Intent.EXTRA_TEXT, commonShareContent);
            // Wrapped in a chooser so that the user picks which app sends the plain/text message.
            SystemUtil.startActivityOrToast(context, Intent.createChooser(sendIntent, context.getString(R.string.detail_select_email_send_content)));
            result = true;
        } else if (shareItem.getType() == 8) {
            // Copies a link built from this dispatcher's type and the task's resId; always
            // reported as handled.
            ClipboardUtil.copyShareLink(context, getType(), downloadTask.resId);
            result = true;
        }
        return result;
    }

    /**
     * Only VideoItem data gets text: the share label, the item name, the video wallpaper label,
     * and the link with resId. A DownloadTask or anything else yields an empty string. The empty
     * appends add nothing.
     */
    public String getShareText(Context context, T data) {
        if (data instanceof VideoItem) {
            VideoItem item = (VideoItem) data;
            StringBuilder share = new StringBuilder();
            share.append(context.getString(R.string.share)).append("").append(item.name);
            share.append("").append(context.getString(R.string.a_video_wallpaper));
            share.append("http://share.example/android/sharevideores.aspx?resid=").append(item.resId);
            return share.toString();
        }
        return "";
    }

    public abstract boolean shareToWechat(final Context context, boolean isCircle, int mode, T data);

    public abstract boolean shareToQq(boolean isZone, Context context, Handler handler, int mode, T data);

    public abstract boolean shareToWeibo(final Context context, int mode, T data);

    /**
     * Optional channels return false by default so that share moves on to its fallback; subclasses
     * override the ones they support.
     */
    public boolean shareToFacebook(final Context context, T data) {
        return false;
    }

    public boolean shareToInstagram(final Context context, T data) {
        return false;
    }

    public boolean shareToSnapchat(final Context context, T data) {
        return false;
    }

    public boolean shareToGoogle(final Context context, T data) {
        return false;
    }

    public boolean shareToTwitter(final Context context, T data) {
        return false;
    }

    public boolean saveImage(final Context context, T data) {
        return false;
    }

    public boolean report(final Context context, T data) {
        return false;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Subclasses must implement both hooks; IntentShareDispatcher leaves them empty.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);
}
