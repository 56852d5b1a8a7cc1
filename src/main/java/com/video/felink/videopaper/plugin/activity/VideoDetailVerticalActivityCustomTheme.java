/*
 * Vertical video detail screen that always starts at the first video, fades in on open, and keeps
 * a static flag telling whether it is in the foreground. The flag is set in onCreate and onResume
 * and cleared in onPause and onDestroy. onPause also pauses playback.
 */
package com.video.felink.videopaper.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalneno.corelib.video.PlaybackController;
import com.dalneno.videopaper.sdk.R;

public class VideoDetailVerticalActivityCustomTheme extends AppVideoDetailVerticalActivity{


    private static boolean nowShowing = false;

    public static boolean isNowShowing(){
        return nowShowing;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        long[] mOldVideoIds = getIntent().getLongArrayExtra("VIDEO_IDS");
        // 始终从第一个视频开始播放
        getIntent().putExtra("VIDEO_START_INDEX", 0);

        super.onCreate(savedInstanceState);
        nowShowing=true;


        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nowShowing=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        nowShowing=false;
        PlaybackController.pausePlayback(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that getIntent() inside super.onNewIntent returns the new
        // intent rather than the launching one.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nowShowing=false;
    }
}
