package com.dalneno.corelib.video;

import android.content.Context;
import android.media.AudioManager;

/** Audio focus around the pages' playback. */
public class PlaybackController {

    /** Takes the audio focus for the video about to play. */
    public static void prepare(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // With a null listener, focus changes from other apps are not reported here.
            audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /** Pauses the video and gives the audio focus back. */
    public static void pausePlayback(Context context) {
        // Pausing first keeps the video from playing on after the focus is given up.
        VideoPlayerManager.getInstance().pause();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // A null listener here matches the null passed in prepare.
            audio.abandonAudioFocus(null);
        }
    }
}
