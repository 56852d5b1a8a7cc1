/*
 * Shows the music stream's volume on the inherited status line whenever the system volume changes.
 * A broadcast receiver registered while the view is attached reads the current and maximum volume,
 * passes their ratio to showStaticProgress, then tells an optional listener.
 */
package com.dalneno.corelib.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;

/** The line under the video, which also shows the volume while it is changed. */
public class VolumeLineStatusBar extends LineStatusBar {

    public interface VolumeChangeListener {
        void showVolumnProgress();
    }

    private VolumeChangeListener listener;
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The volume as a fraction of the maximum: volume 5 of a maximum of 15 gives 0.333. A
            // maximum of 0 gives 0 instead of a division by zero.
            showStaticProgress(max == 0 ? 0 : (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
            // Runs after the line is updated, so the listener sees the new value already drawn.
            if (listener != null) listener.showVolumnProgress();
        }
    };

    public VolumeLineStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolomnChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and unregistered on the matching detach, so the receiver
        // listens only while the view is in a window.
        getContext().registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super's detach, and paired with the register in onAttachedToWindow.
        getContext().unregisterReceiver(volumeReceiver);
        super.onDetachedFromWindow();
    }
}
