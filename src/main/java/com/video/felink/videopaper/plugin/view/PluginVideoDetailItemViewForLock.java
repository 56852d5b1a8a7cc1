/*
 * Reuses PluginVideoDetailItemView but relabels two download-button states with the
 * set-lock-wallpaper string after base init. It also swaps the detail presenter for
 * LockScreenApplyPresenter.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalneno.videopaper.activity.presenter.DetailActionHandler;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.presenter.LockScreenApplyPresenter;

public class PluginVideoDetailItemViewForLock extends PluginVideoDetailItemView {

    public PluginVideoDetailItemViewForLock(Context context) {
        super(context);
    }

    public PluginVideoDetailItemViewForLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();

        // btnDlState can still be null after super.init; the relabel is then skipped instead of
        // failing.
        if (btnDlState != null) {
            btnDlState.updateStateMapping(-6, getContext().getString(R.string.video_detail_download_set_wallpaper_lock));
            // States -6 and 3 both get the same label, so either state shows the lock-wallpaper
            // text.
            btnDlState.updateStateMapping(3, getContext().getString
                    (R.string.video_detail_download_set_wallpaper_lock));
        }
    }

    @Override
    public DetailActionHandler createDetailItemPresenter() {
        return new LockScreenApplyPresenter(getContext(), this);
    }

}
