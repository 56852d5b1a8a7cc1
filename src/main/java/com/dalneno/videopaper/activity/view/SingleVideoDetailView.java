/*
 * Plays one local video in a looping VideoPlayerView that ignores touch. startPlay wraps the
 * caller's id, thumbnail id, file path and title in a DownloadTask, hands it to the player as
 * metadata, then signals that the page was entered. The view registers itself as the player's load
 * listener but ignores all three callbacks.
 */
package com.dalneno.videopaper.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.videopaper.sdk.R;

public class SingleVideoDetailView extends RelativeLayout implements VideoPlayerView.OnLoadListener {
    VideoPlayerView videoPlayerView;

    public SingleVideoDetailView(Context context) {
        super(context);
        init();
    }

    public SingleVideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the player field is set before any startPlay; it relies on
     * the inflated layout containing view_video_player.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_single_detail, this);
        videoPlayerView = (VideoPlayerView) findViewById(R.id.view_video_player);
        videoPlayerView.setHandleTouch(false);
        videoPlayerView.setLooping(true);
        videoPlayerView.setOnLoadListener(this);
    }

    public void startPlay(String tid, String picId, String filePath, String name) {
        DownloadTask task = new DownloadTask();
        task.resId = tid;
        task.thumbUrl = picId;
        task.localPath = filePath;
        task.title = name;
        // Metadata must be set before onEnterPage so the player already knows which file to load
        // when it is told the page is showing.
        videoPlayerView.setMetadata(task, null);
        videoPlayerView.onEnterPage();
    }

    @Override
    public void onLoadVideoComplete() {

    }

    @Override
    public void onLoadVideoDegree(int degree, int i) {

    }

    @Override
    public void onVideoRepeat() {

    }
}
