package com.dalneno.corelib.video;

public class VideoPreparedListener {

    /** The player's state before any video is prepared. */
    public static int getIdleState() {
        // Always STATE_IDLE, which is 0.
        return VideoPlayerManager.STATE_IDLE;
    }
}
