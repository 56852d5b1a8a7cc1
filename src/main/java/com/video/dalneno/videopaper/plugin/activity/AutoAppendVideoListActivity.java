package com.video.dalneno.videopaper.plugin.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalneno.corelib.app.PreferenceHelper;
import com.video.felink.videopaper.plugin.activity.VideoListActivity;

/**
 * The video list of a request that names no videos ("intent.video.list.append.current"): it starts
 * at the current wallpaper's video, and the player pages on through the list of its from-type.
 */
public class AutoAppendVideoListActivity extends VideoListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String current = PreferenceHelper.getInstance(this).getCurrentVideoId();
        // Only a non-empty all-digit id replaces VIDEO_IDS. A digit string longer than a long can
        // hold makes parseLong throw.
        if (!TextUtils.isEmpty(current) && TextUtils.isDigitsOnly(current)) {
            getIntent().putExtra("VIDEO_IDS", new long[]{Long.parseLong(current)});
        }
        // The extra is put before super.onCreate, so the id is already in the intent for anything
        // that reads it during creation.
        super.onCreate(savedInstanceState);
    }
}
