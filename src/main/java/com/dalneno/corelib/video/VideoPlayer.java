/*
 * Wraps one MediaPlayer with a prepared flag that VideoPlayerManager sets from its onPrepared
 * callback. Until the flag is set, the public duration and position calls return 0 and seekTo does
 * nothing.
 */
package com.dalneno.corelib.video;

import android.media.MediaPlayer;

/** The video now loaded in VideoPlayerManager. */
public class VideoPlayer {

    private final MediaPlayer mediaPlayer;
    private boolean prepared;

    VideoPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * No method clears the flag; VideoPlayerManager makes a new VideoPlayer for each video it
     * plays.
     */
    void setPrepared() {
        prepared = true;
    }

    boolean isPrepared() {
        return prepared;
    }

    MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** In milliseconds; 0 until the video is prepared. */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int millis) {
        if (prepared) {
            mediaPlayer.seekTo(millis);
        }
    }
}
