/*
 * A player view whose only change is to report each play as a detail page view for its metadata's
 * resource id.
 */
package com.video.felink.videopaper.plugin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.videopaper.activity.view.VideoPlayerView;
import com.dalneno.videopaper.activity.view.AdIdResolver;

public class PluginVideoPlayerView extends VideoPlayerView {

    public PluginVideoPlayerView(Context context) {
        super(context);
    }

    public PluginVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reportPlay() {
        try {
            // A non-integer resId or missing metadata throws into the catch, so only the report is
            // lost.
            int id = Integer.parseInt(getMetadata().resId);
            ActionTracker.reportPageViewDetail(getContext(), AdIdResolver.adTypeMain, AdIdResolver.adCodeFirst, id, 21);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
