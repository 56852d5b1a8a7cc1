/*
 * Keeps all of AppVideoDetailItemView's behaviour but, after the base init, relabels two
 * download-button states with the wallpaper-lock text. It also uses a ShareIntentPresenter as the
 * detail presenter instead of VideoDetailItemPresenter.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.presenter.ShareIntentPresenter;

public class AppVideoDetailItemViewForLock extends AppVideoDetailItemView {

    public AppVideoDetailItemViewForLock(Context context) {
        super(context);
    }

    public AppVideoDetailItemViewForLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        // Relabels only when super.init() left a download button. States -6 and 3 both get the
        // same label.
        if (btnDlState != null) {
            btnDlState.updateStateMapping(-6, getContext().getString(R.string.video_detail_download_set_wallpaper_lock));
            btnDlState.updateStateMapping(3, getContext().getString(R.string.video_detail_download_set_wallpaper_lock));
        }
    }

    @Override
    public DetailActionHandler createDetailItemPresenter() {
        return new ShareIntentPresenter(getContext(), this);
    }
}
