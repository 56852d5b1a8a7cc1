/*
 * Supplies the share menu for any item type: the same six targets as ShareIntentHandler, plus a
 * save entry on newer devices. Only the menu is defined here; the sharing itself comes from
 * IntentShareDispatcher, which this class extends.
 */
package com.video.dalneno.videopaper.plugin.d;

import android.content.Context;

import com.dalneno.corelib.share.channel.IntentShareDispatcher;
import com.dalneno.corelib.share.item.ShareItem;
import com.dalneno.videopaper.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示分享功能菜单
 *
 */
public class ShareMenuProvider<T> extends IntentShareDispatcher<T> {

	public ShareMenuProvider(Context context) {
		super(context);
	}

    @Override
    public List<ShareItem> buildShareItems(int channel) {
        // Ids and order match ShareIntentHandler's menu, so code keyed on those ids treats both
        // menus alike.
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
        // The save entry, id 9, is added only on API level 18 (Android 4.3) or later, so older
        // releases show six items instead of seven.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            items.add(new ShareItem(context.getResources().getString(R.string.share_label_save),
                    R.drawable.share_logo_save, 9, ""));
        }
        return items;
    }
}
