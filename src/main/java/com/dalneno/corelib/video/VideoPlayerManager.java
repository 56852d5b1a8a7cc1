/*
 * Runs one MediaPlayer for the app, reached through getInstance. playVideo releases the previous
 * player, wraps a new one in VideoPlayer, attaches it to a TextureView's surface and prepares it
 * in the background. MediaPlayer calls back into this object, which then starts playback, loops or
 * reports completion, and passes events on to the registered state listeners. Whether the video
 * runs depends on three things: paused (a pause request), showing (pages on screen) and the
 * player's prepared flag. pause, resume and setShowing each check the others before they call
 * start or pause.
 */
package com.dalneno.corelib.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * The one video player of the pages: android.media.MediaPlayer drawing on the TextureView of the
 * page being shown. A looping video starts again by itself and tells onRepeat; progress goes to
 * the media listeners twice a second while it plays.
 */
public class VideoPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public static final int STATE_IDLE = 0;

    /**
     * Each dispatch loops over a copy of the list, so a listener can register another listener
     * during its callback without a ConcurrentModificationException.
     */
    public interface StateListener {
        void onError(MediaPlayer mp);

        void onRenderingStart(MediaPlayer mp);

        void onBufferingStart(MediaPlayer mp);

        void onBufferingEnd(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onRepeat();
    }

    public interface MediaEventListener {
        void onMediaProgress(int current, int total);
    }

    private static final VideoPlayerManager instance = new VideoPlayerManager();
    /**
     * Milliseconds between progress reports, which gives two reports a second while the video
     * plays.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Tied to the main looper, so the progress task runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<MediaEventListener> mediaListeners = new ArrayList<>();
    /**
     * Posts itself again at the end of every run, even when nothing plays, so the loop ends only
     * when stop removes it. It reports only while the player is prepared and playing, passing
     * position and duration in milliseconds.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPrepared() && player.getMediaPlayer().isPlaying()) {
                for (MediaEventListener listener : new ArrayList<>(mediaListeners)) {
                    listener.onMediaProgress(player.getCurrentPosition(), player.getDuration());
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * Null between stop and the next playVideo; each method checks it before it touches the media
     * player.
     */
    private VideoPlayer player;
    private boolean looping;
    private boolean soundEnabled = true;
    /**
     * Position in milliseconds to jump to once prepared; 0 or less plays from the beginning.
     */
    private int seekPosition;
    private boolean paused;
    /**
     * Starts true, so the first video plays as soon as it is prepared unless setShowing(false)
     * came first.
     */
    private boolean showing = true;
    private Surface surface;

    public static VideoPlayerManager getInstance() {
        return instance;
    }

    public void addStateListener(StateListener listener) {
        // Adding the same listener twice keeps a single entry, so it is notified once.
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void addMediaListener(MediaEventListener listener) {
        if (!mediaListeners.contains(listener)) mediaListeners.add(listener);
    }

    /** Stops what plays and starts the video at path (a file or URL) on the texture view. */
    public void playVideo(String path, final TextureView textureView, boolean looping, boolean soundEnabled, int seekPosition) {
        // Releases the previous player and surface and cancels the progress task first, so only
        // one MediaPlayer exists at a time.
        stop();
        this.looping = looping;
        this.soundEnabled = soundEnabled;
        this.seekPosition = seekPosition;
        // A new video clears an earlier pause, so it starts on prepare if the pages are shown.
        this.paused = false;
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Set before preparing so that onPrepared's check for the current MediaPlayer passes for
        // this one.
        player = new VideoPlayer(mediaPlayer);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path goes to the state listeners as an unknown error. The new player stays in
            // place, unprepared, until the next stop.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // A surface the view already has is attached now. Otherwise attach waits for
        // onSurfaceTextureAvailable, which may arrive after preparing has begun.
        if (textureView.isAvailable()) {
            attach(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    attach(texture);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning true leaves the release of the SurfaceTexture to the TextureView.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        }
        // Preparing runs in the background; the work continues in onPrepared once the source is
        // ready.
        mediaPlayer.prepareAsync();
        // Removing the task before posting it keeps a single progress loop, even if one was
        // already running.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    private void attach(SurfaceTexture texture) {
        // A surface that arrives after stop has no player to attach to.
        if (player == null) return;
        surface = new Surface(texture);
        player.getMediaPlayer().setSurface(surface);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a callback from any MediaPlayer other than the current one.
        if (player == null || player.getMediaPlayer() != mp) return;
        player.setPrepared();
        // applySound does nothing before the prepared flag is set, so the stored sound setting
        // takes effect here.
        applySound();
        // With seekPosition 15000 the video jumps to 15 s before it starts.
        if (seekPosition > 0) mp.seekTo(seekPosition);
        // When hidden or paused, the video stays prepared but idle, and onRenderingStart is not
        // sent; setShowing(true) or resume starts it later.
        if (showing && !paused) {
            mp.start();
            for (StateListener listener : new ArrayList<>(stateListeners)) listener.onRenderingStart(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping video starts again from 0 and reports onRepeat instead of onCompletion.
        if (looping) {
            mp.seekTo(0);
            mp.start();
            for (StateListener listener : new ArrayList<>(stateListeners)) listener.onRepeat();
        } else {
            for (StateListener listener : new ArrayList<>(stateListeners)) listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (StateListener listener : new ArrayList<>(stateListeners)) listener.onError(mp);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            // Only the buffering start and end codes are passed on; other info codes reach no
            // listener.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) listener.onBufferingStart(mp);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) listener.onBufferingEnd(mp);
        }
        return false;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void pause() {
        // Set even before the player is prepared, so a video that is still preparing stays stopped
        // when onPrepared runs.
        paused = true;
        if (player != null && player.isPrepared() && player.getMediaPlayer().isPlaying()) {
            player.getMediaPlayer().pause();
        }
    }

    /** Goes on with a paused video while the pages are shown. */
    public void resume() {
        paused = false;
        // While the pages are hidden this only clears paused; setShowing(true) then starts the
        // video.
        if (showing && player != null && player.isPrepared() && !player.getMediaPlayer().isPlaying()) {
            player.getMediaPlayer().start();
        }
    }

    public void resumePlayback() {
        resume();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isResumable() {
        return paused && player != null && player.isPrepared();
    }

    /** Whether the pages are on screen: hidden, the video pauses; shown again, it goes on unless paused. */
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (player == null || !player.isPrepared()) return;
        // Hiding pauses the media player without setting paused, so showing the pages again
        // restarts it. A pause request stays in effect across hiding and showing.
        if (!showing && player.getMediaPlayer().isPlaying()) {
            player.getMediaPlayer().pause();
        } else if (showing && !paused && !player.getMediaPlayer().isPlaying()) {
            player.getMediaPlayer().start();
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        applySound();
    }

    private void applySound() {
        if (player != null && player.isPrepared()) {
            // Sound off sets both channels to 0 without pausing, so the video keeps playing
            // silently.
            float volume = soundEnabled ? 1f : 0f;
            player.getMediaPlayer().setVolume(volume, volume);
        }
    }

    /** Ends the video and lets the player go. */
    public void stop() {
        // Cancelled first so the progress task cannot run against a released player.
        handler.removeCallbacks(progress);
        if (player != null) {
            MediaPlayer mediaPlayer = player.getMediaPlayer();
            // Cleared before release, so the progress task and onPrepared find no player while it
            // is torn down.
            player = null;
            try {
                // stop throws IllegalStateException in some states, such as while still preparing;
                // the exception is ignored because release follows.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
        }
        // The Surface made by attach is released together with the player.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** Ends the video, and the pages' listeners with it. */
    public void stopPlayback() {
        stop();
        // Only this method drops the listeners; a plain stop keeps them registered for the next
        // video.
        stateListeners.clear();
        mediaListeners.clear();
    }
}
