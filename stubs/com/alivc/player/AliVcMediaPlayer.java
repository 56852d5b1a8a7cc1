package com.alivc.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the Aliyun player SDK's player (a video renderer that can't be had here). It
 * decodes and draws nothing: it opens the URL, reads the MP4's duration, keeps the play state and
 * position on the clock, and fires the listeners on the main thread as a player does: prepared
 * after prepare, the first frame when playing starts, completed (or a new circle) at the end,
 * stopped on stop, an error when the URL can't be opened or read. A snapshot is a black frame of
 * the surface's size.
 */
public class AliVcMediaPlayer implements MediaPlayer {

    public static final int ERROR_OPEN = 1;
    public static final int ERROR_FORMAT = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            onEnd();
        }
    };

    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerFrameInfoListener frameInfoListener;
    private MediaPlayerCompletedListener completedListener;
    private MediaPlayerStoppedListener stoppedListener;
    private MediaPlayerCircleStartListener circleStartListener;
    private MediaPlayerBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayerErrorListener errorListener;

    private int timeout = 15000;
    private boolean circlePlay;
    private float speed = 1f;
    private boolean prepared;
    private boolean playing;
    private int duration;
    private int position;
    private long playingSince;

    public static void init(Context context) {
    }

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Ignores the surface, so nothing is drawn on it, where the SDK's player renders the video
     * there.
     */
    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void prepareToPlay(String url) {
        prepare(url, false);
    }

    public void prepareAndPlay(String url) {
        prepare(url, true);
    }

    private void prepare(String url, boolean play) {
        halt();
        prepared = false;
        position = 0;
        duration = 0;
        try {
            duration = readDuration(url);
        } catch (final IOException e) {
            final int code = e instanceof FormatException ? ERROR_FORMAT : ERROR_OPEN;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) errorListener.onError(code, String.valueOf(e.getMessage()));
                }
            });
            return;
        }
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdateListener(100);
                if (preparedListener != null) preparedListener.onPrepared();
            }
        });
        if (play) play();
    }

    public void play() {
        if (!prepared || playing) return;
        if (position >= duration) position = 0;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, (long) ((duration - position) / speed));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frameInfoListener != null) frameInfoListener.onFrameInfoListener();
            }
        });
    }

    public void pause() {
        if (!playing) return;
        halt();
    }

    public void stop() {
        halt();
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stoppedListener != null) stoppedListener.onStopped();
            }
        });
    }

    public void reset() {
        halt();
        prepared = false;
        position = 0;
        duration = 0;
    }

    public void destroy() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int ms) {
        boolean wasPlaying = playing;
        halt();
        position = Math.max(0, Math.min(ms, duration));
        if (wasPlaying) play();
    }

    public int getCurrentPosition() {
        if (!playing) return position;
        return (int) Math.min(duration, position + (SystemClock.uptimeMillis() - playingSince) * speed);
    }

    public int getDuration() {
        return duration;
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setPlaySpeed(float speed) {
        if (speed <= 0) return;
        boolean wasPlaying = playing;
        pause();
        this.speed = speed;
        if (wasPlaying) play();
    }

    public Bitmap snapShot() {
        // Always a blank bitmap of the view's size, at least 1 × 1, where the SDK's player
        // captures the current frame.
        if (!prepared) return null;
        return Bitmap.createBitmap(Math.max(1, surfaceView.getWidth()), Math.max(1, surfaceView.getHeight()),
                Bitmap.Config.ARGB_8888);
    }

    /** Nothing is drawn or played aloud, so the picture and sound settings have nothing to change. */
    public void setRenderRotate(VideoRotate rotate) {
    }

    public void setRenderMirrorMode(VideoMirrorMode mode) {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setVolume(int volume) {
    }

    public void setMuteMode(boolean mute) {
    }

    public void setScreenBrightness(int brightness) {
    }

    /** The connect and read timeout, in milliseconds, of opening a URL. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setFrameInfoListener(MediaPlayerFrameInfoListener listener) {
        frameInfoListener = listener;
    }

    public void setCompletedListener(MediaPlayerCompletedListener listener) {
        completedListener = listener;
    }

    public void setStoppedListener(MediaPlayerStoppedListener listener) {
        stoppedListener = listener;
    }

    public void setCircleStartListener(MediaPlayerCircleStartListener listener) {
        circleStartListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    private void halt() {
        if (playing) position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(end);
    }

    private void onEnd() {
        playing = false;
        if (circlePlay) {
            position = 0;
            if (circleStartListener != null) circleStartListener.onCircleStart();
            play();
        } else {
            position = duration;
            if (completedListener != null) completedListener.onCompleted();
        }
    }

    private static class FormatException extends IOException {
        FormatException(String message) {
            super(message);
        }
    }

    /** Opens the URL (a plain path is a file) and reads the duration from the MP4's movie header. */
    private int readDuration(String url) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no url");
        URLConnection connection = (url.contains("://") ? new URL(url) : new File(url).toURI().toURL()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            return findMovieHeader(new DataInputStream(in), Long.MAX_VALUE);
        } catch (EOFException e) {
            throw new FormatException("no movie header");
        }
    }

    private static int findMovieHeader(DataInputStream in, long length) throws IOException {
        while (length >= 8) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header || size > length) throw new FormatException("not an MP4 stream");
            if ("moov".equals(type)) return findMovieHeader(in, size - header);
            if ("mvhd".equals(type)) {
                int version = in.readByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale == 0) throw new FormatException("no timescale");
                return (int) (units * 1000 / timescale);
            }
            for (long left = size - header; left > 0; ) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    in.readByte();
                    skipped = 1;
                }
                left -= skipped;
            }
            length -= size;
        }
        throw new FormatException("no movie header");
    }
}
