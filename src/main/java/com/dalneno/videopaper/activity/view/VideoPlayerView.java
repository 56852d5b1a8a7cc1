/*
 * Shows one video's thumbnail, play button, volume line and progress bars, and drives playback
 * through the shared VideoPlayerManager singleton. A caller first passes metadata through
 * setMetadata, which loads the thumbnail. It then calls onEnterPage and onLeavePage as the page is
 * shown and hidden. Playback begins in startCurrentPlay, reached from auto-play or from a tap on
 * the play button. The manager calls back into the state and media listener methods, which pass a
 * state to syncPlayStateView to switch the visible widgets. onMediaProgress keeps progress and
 * playCount, which recordPlayTime and the pause progress bar read later. Changes to the sound
 * preference arrive over EventBus only while the view is attached.
 */
package com.dalneno.videopaper.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalneno.corelib.analytics.AnalyticsHelper;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.config.ActionTracker;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.config.UserOpManager;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.event.EventListener;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.corelib.util.config.OnlineSwitch;
import com.dalneno.corelib.util.config.OnlineSwitchKeys;
import com.dalneno.corelib.video.VideoPlayer;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.corelib.widget.RotateImageView;
import com.dalneno.corelib.widget.VolumeLineStatusBar;
import com.dalneno.videopaper.cache.VideoCacheUtil;
import com.dalneno.videopaper.cachekey.CacheKeys;
import com.dalneno.videopaper.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoPlayerView extends RelativeLayout implements View.OnClickListener, VolumeLineStatusBar.VolumeChangeListener,
        VideoPlayerManager.StateListener, VideoPlayerManager.MediaEventListener, EventListener {
    //准备就绪状态
    public static final int STATE_PREPARE_READY = 0;
    //准备播放的状态，如下载缓存
    public static final int STATE_CACHING = 1;
    //播放中状态
    public static final int STATE_NORMAL_PLAYING = 2;
    //暂停
    public static final int STATE_PAUSE = 3;

    private DownloadTask mMetadata;
    /**
     * Set to true when playback is started, and back to false in onLeavePage.
     */
    public boolean hasStarPlayVideo = false;
    private boolean isForcePlayVideo = false;

    RotateImageView progressView;
    ImageView videoThumb;
    TextureView videoSurface;
    FrameLayout textureContainer;
    ImageView btnPlay;
    VolumeLineStatusBar lineStatusBar;
    private float interceptDownX;
    private ActionCallback playCallback;
    private String sessionId;
    private String seriesId;
    private OnClickPlayListener onClickPlayListener;
    private ProgressBar progressBar;
    private boolean isInNative = false;
    /**
     * The state last passed to syncPlayStateView. onTouchEvent starts playback only from
     * STATE_PREPARE_READY, and isOnPause reads this value.
     */
    private int mCurrentPlayState = STATE_PREPARE_READY;
    /**
     * Passed as the start offset to every playVideo call made by startPlayVideo.
     */
    private int seekPosition = 0;

    /**
     * Returned from onTouchEvent. When it is false the view does not claim ACTION_DOWN, so Android
     * does not deliver the matching ACTION_UP and the tap logic never runs.
     */
    private boolean handleTouch = true;
    private boolean isLooping = false;

    /**
     * Together with runnable, this shows the playback bar again 2500 ms after a volume change has
     * hidden it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(VISIBLE);
        }
    };

    /**
     * Number of progress callbacks that reached the end of the clip. recordPlayTime adds one full
     * duration for each.
     */
    private int playCount = 0;
    /**
     * The last current/total fraction from onMediaProgress. It feeds the pause bar and
     * recordPlayTime.
     */
    private float progress = 0;
    private ProgressBar progressBarOnPause;
    private ViewGroup progressBarOnPauseContainer;
    private TextView progressBarOnPauseStartTv, progressBarOnPauseEndTv;

    public OnLoadListener onLoadListener;


    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Turns on-screen coordinates into a rect. A 50x40 view at (100,200) gives (100,200,150,240).
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    public DownloadTask getMetadata() {
        return mMetadata;
    }

    /**
     * Leaves seriesId and isInNative at their earlier values. The sessionId is what
     * startCurrentPlay passes to the play statistics.
     */
    public void setMetadata(DownloadTask metadata, String sessionId) {
        this.mMetadata = metadata;
        this.sessionId = sessionId;

        initView();
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    public void setHandleTouch(boolean handleTouch) {
        this.handleTouch = handleTouch;
    }

    public void setLooping(boolean looping) {
        this.isLooping = looping;
    }

    public void setPlayCallback(ActionCallback playCallback) {
        this.playCallback = playCallback;
    }

    /**
     * seriesId and isInNative decide the play source in startPlayVideo, and whether playVideo runs
     * at all.
     */
    public void setMetadata(String seriesId, DownloadTask metadata, boolean isInNative) {
        this.seriesId = seriesId;
        this.mMetadata = metadata;
        this.isInNative = isInNative;
        initView();
    }

    private void init() {
        // The layout is inflated without a parent and then added with match-parent params, so it
        // fills this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_video_player, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        btnPlay = (ImageView) findViewById(R.id.iv_videoplayer_btn_play);
        videoThumb = (ImageView) findViewById(R.id.iv_videoplayer_video_thumb);
        videoSurface = (TextureView) findViewById(R.id.iv_videoplayer_video_surface);
        textureContainer = (FrameLayout) findViewById(R.id.layout_texture_container);
        progressView = (RotateImageView) findViewById(R.id.progress_small_title);

        btnPlay.setOnClickListener(this);

        //声音管理
        lineStatusBar = (VolumeLineStatusBar) findViewById(R.id.view_line_status);
        lineStatusBar.setVolomnChangeListener(this);

        //播放进度条
        progressBar = (ProgressBar) findViewById(R.id.player_progress);

        progressBarOnPause = (ProgressBar) findViewById(R.id.player_progress_on_pause);
        progressBarOnPauseContainer = (ViewGroup) findViewById(R.id.player_progress_pause_container);
        progressBarOnPauseStartTv = (TextView) findViewById(R.id.player_progress_start_tv);
        progressBarOnPauseEndTv = (TextView) findViewById(R.id.player_progress_end_tv);

        // Registers at construction, so callbacks arrive before any play. startPlayVideo registers
        // again before each play.
        VideoPlayerManager.getInstance().addStateListener(this);
        VideoPlayerManager.getInstance().addMediaListener(this);
    }

    private void initView() {
        videoThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses previewUrl when it is non-empty, and thumbUrl otherwise. The image is stretched
        // until it loads. A wider-than-tall bitmap then fits centred, and a portrait or square one
        // is centre-cropped.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(mMetadata.previewUrl) ? mMetadata.thumbUrl : mMetadata.previewUrl, videoThumb, com.dalneno.corelib.util.image.ImageOptions.defaultOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null && view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    if (loadedImage.getWidth() > loadedImage.getHeight()) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        });
    }

    @Override
    public void dealEvent(String event, Bundle bundle) {
        // Re-reads the saved sound setting and applies it to the shared player.
        if ("event_sound_switcher_changed".equals(event)) {
            boolean isSoundEnabled = PreferenceHelper.getInstance(getContext()).isSoundOn();
            VideoPlayerManager.getInstance().setSoundEnabled(isSoundEnabled);
        }
    }

    private void syncPlayStateView(int mPlayState) {
        // Index 0 means the play button is visible, 1 the thumbnail, and 2 the loading indicator.
        // In STATE_NORMAL_PLAYING all three stay false, so the thumbnail and play button are
        // hidden. In STATE_CACHING the thumbnail stays up while the volume line animates and the
        // playback bar is hidden.
        boolean[] states = {false, false, false};
        switch (mPlayState) {
            case STATE_PREPARE_READY:
                states[1] = true;
                states[2] = false;
                states[0] = false;
                lineStatusBar.endAutoProgress();
                break;
            case STATE_CACHING:
                states[1] = true;
                states[2] = true;
                lineStatusBar.showAutoProgess();
                progressBar.setVisibility(GONE);
                break;
            case STATE_NORMAL_PLAYING:
                lineStatusBar.endAutoProgress();
                progressBar.setVisibility(VISIBLE);
                break;
            case STATE_PAUSE:
                states[0] = true;
                states[1] = false;
                states[2] = false;
                lineStatusBar.endAutoProgress();
                break;
            default:
                break;
        }
        mCurrentPlayState = mPlayState;
        // The XOR changes visibility only when the wanted state differs from what is currently
        // shown.
        if (null != videoThumb && states[1] ^ videoThumb.isShown())
            videoThumb.setVisibility(states[1] ? View.VISIBLE : View.GONE);
        // Hidden first, so the check below shows it again only for STATE_PAUSE. Once the button is
        // gone, isShown is false and states[0] true makes it visible.
        btnPlay.setVisibility(View.GONE);
        try {
            if (progressView != null && (states[2] ^ progressView.isShown())) {
                progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != btnPlay && states[0] ^ btnPlay.isShown())
            btnPlay.setVisibility(states[0] ? View.VISIBLE : View.GONE);
    }

    /**
     * Prefers a cached local file found by VideoCacheUtil that exists on disk. Otherwise it
     * streams videoUrl. In native mode it streams a cache key instead, built by buildVideoKey when
     * seriesId is set and by buildWallpaperKey when it is empty. Exceptions are printed and
     * swallowed, so the caller's STATE_CACHING view stays as it is.
     */
    private void startPlayVideo() {
        try {
            hasStarPlayVideo = true;
            VideoPlayerManager.getInstance().addStateListener(this);
            VideoPlayerManager.getInstance().addMediaListener(this);
            String playFilePath = VideoCacheUtil.findPlayableFile(mMetadata.resId, mMetadata.localPath, mMetadata.videoUrl);
            if (!TextUtils.isEmpty(playFilePath) && FileUtils.exists(playFilePath)) {
                VideoPlayerManager.getInstance().playVideo(playFilePath,
                        videoSurface,
                        isLooping,
                        PreferenceHelper.getInstance(getContext()).isSoundOn(),
                        seekPosition);
            } else {
                String mUrl = mMetadata.videoUrl;
                if (isInNative) {
                    mUrl = TextUtils.isEmpty(seriesId)
                            ? CacheKeys.buildWallpaperKey(mMetadata.resId, mMetadata.videoUrl)
                            : CacheKeys.buildVideoKey(seriesId, mMetadata.resId, mMetadata.videoUrl);
                }
                VideoPlayerManager.getInstance().playVideo(mUrl,
                        videoSurface,
                        isLooping,
                        PreferenceHelper.getInstance(getContext()).isSoundOn(),
                        seekPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The play button only notifies onClickPlayListener, always with false. Clicks on the
        // thumbnail or surface go to playCallback.
        if (v.getId() == R.id.iv_videoplayer_btn_play) {
            if (onClickPlayListener != null) {
                onClickPlayListener.onPlayClick(false);
            }
        } else if (v.getId() == R.id.iv_videoplayer_video_thumb
                || v.getId() == R.id.iv_videoplayer_video_surface) {
            if (playCallback != null) {
                playCallback.onAction();
            }
        }
    }

    /**
     * Grows the button's screen rect by 20 px on every side and tests raw screen coordinates. A
     * 48x48 button at (100,100) accepts raw x from 80 to 168.
     */
    private boolean isTouchPlayButton(MotionEvent event) {
        RectF rectF = calcViewScreenLocation(btnPlay);
        rectF.left -= 20;
        rectF.top -= 20;
        rectF.right += 20;
        rectF.bottom += 20;
        if (rectF.contains(event.getRawX(), event.getRawY())) {
            return true;
        }
        return false;
    }

    /**
     * resId is parsed as an int. A non-numeric id throws NumberFormatException, which is caught
     * and skips the remaining reports. The second report is sent only when both AdIdResolver ids
     * are non-zero.
     */
    public void reportPlay() {
        try {
            ActionTracker.reportPageViewDetail(getContext(), 98020001, 98020024, Integer.parseInt(mMetadata.resId), 21);
            if (AdIdResolver.adTypeMain != 0 && AdIdResolver.adTypeSub != 0) {
                ActionTracker.reportPageViewDetail(getContext(), AdIdResolver.adTypeMain, AdIdResolver.adTypeSub, Integer.parseInt(mMetadata.resId), 21);
            }
            AnalyticsHelper.onEvent("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback first, then records the play statistic under sessionId, reports it, and
     * swaps back to the normal playback bar.
     */
    public void startCurrentPlay() {
        startPlayVideo();
        com.dalneno.corelib.video.stat.VideoPlayStat.onPlay(getContext(), mMetadata.resId, sessionId);
        reportPlay();
        hideOnPauseProgressBar();
    }

    /**
     * Pauses before showing the pause bar, so the bar reads the progress snapshot and duration of
     * the paused player.
     */
    public void pauseCurrentPlay() {
        VideoPlayerManager.getInstance().pause();
        syncPlayStateView(STATE_PAUSE);
        showOnPauseProgressBar();
    }

    public void resumeCurrentPlay() {
        VideoPlayerManager.getInstance().resume();
        syncPlayStateView(STATE_NORMAL_PLAYING);
        hideOnPauseProgressBar();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap is a down then an up with at most 5 px of horizontal movement, so horizontal
        // swipes are ignored. In the ready state, a tap inside the enlarged play button rect
        // starts playback. Every other tap goes to playCallback.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptDownX = ev.getX();
                break;

            case MotionEvent.ACTION_UP:
                float intercepMoveX = ev.getX();
                if (Math.abs(interceptDownX - intercepMoveX) <= 5) {
                    if (mCurrentPlayState == STATE_PREPARE_READY && isTouchPlayButton(ev)) {
                        syncPlayStateView(STATE_CACHING);
                        startCurrentPlay();
                    } else if (null != playCallback) playCallback.onAction();
                }
                break;
        }
        return handleTouch;
    }

    public boolean isOnPause() {
        return mCurrentPlayState == STATE_PAUSE;
    }

    /**
     * 在进入显示页时调用
     */
    public void onEnterPage() {
        // Auto-play needs the auto-play preference plus either Wi-Fi or the static
        // VideoDetailView.isForcePlayVideo flag. In every other case only the play button is
        // shown.
        boolean isWifi = AndroidVersion.isWifi(getContext());
        if (PreferenceHelper.getInstance(getContext()).isAutoPlayEnabled()) {
            if (isWifi || VideoDetailView.isForcePlayVideo) {
                playVideo();
            } else {
                btnPlay.setVisibility(VISIBLE);
            }
        } else {
            btnPlay.setVisibility(VISIBLE);
        }
        hideOnPauseProgressBar();
    }

    private void playVideo() {
        // In native mode without a seriesId nothing happens. The mobile network toast appears only
        // when the online switch is on, the network is mobile and Wi-Fi is not connected.
        if (!isInNative || !TextUtils.isEmpty(seriesId)) {
            syncPlayStateView(STATE_CACHING);
            startCurrentPlay();
            if (OnlineSwitch.isEnabled(OnlineSwitchKeys.MOBILE_NETWORK_TIPS)) {
                if (AndroidVersion.isMobileNetwork(getContext())) {
                    if (!AndroidVersion.isWifi(getContext())) {
                        ToastUtils.showToastRes(R.string.personal_center_video_list_mobile_network_tips);
                    }
                }
            }
        }
    }

    public void onLeavePage() {
        // Runs before stop, because recordPlayTime reads the duration from the current player.
        recordPlayTime();
        hasStarPlayVideo = false;
        VideoPlayerManager.getInstance().stop();
        syncPlayStateView(STATE_PREPARE_READY);
    }


    @Override
    public void onError(MediaPlayer mp) {
        Log.i("llbeing", "VideoPlayerView:onError:");
        ReportConfig.recordCount(getContext(), 25000601);
        // Stops the player and returns to the ready state, so onTouchEvent again accepts a tap on
        // the play button to retry.
        VideoPlayerManager.getInstance().stop();
        syncPlayStateView(STATE_PREPARE_READY);
    }

    @Override
    public void onRenderingStart(MediaPlayer mp) {
        // Reached when the first frame renders. The playing state hides the thumbnail over the
        // surface.
        syncPlayStateView(STATE_NORMAL_PLAYING);
        if (onLoadListener != null) {
            onLoadListener.onLoadVideoComplete();
        }
    }

    public void onCompletion(MediaPlayer mp) {

    }

    public void onBufferingEnd(MediaPlayer mp) {
        syncPlayStateView(STATE_NORMAL_PLAYING);
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
        // Shows the thumbnail and volume line animation while buffering. onBufferingEnd switches
        // back to playing.
        syncPlayStateView(STATE_CACHING);
    }

    @Override
    public void onRepeat() {
        if (onLoadListener != null) {
            onLoadListener.onVideoRepeat();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener lives only while the view is attached, and onDetachedFromWindow removes it.
        EventBus.getInstance().addListener("event_sound_switcher_changed", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().removeListener("event_sound_switcher_changed", this);
    }

    public void doDestroy() {
        if (progressView != null) {
            progressView.stopAni();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onMediaProgress(int current, int total) {
        if (onLoadListener != null) {
            onLoadListener.onLoadVideoDegree(current, total);

            // Float division, so a total of 0 gives Infinity or NaN instead of throwing.
            progress = (float) current / total;

            // A fraction strictly between 0 and 1 sets the bar to 0–99, animated on API 24 and
            // later. The else branch runs only at 1 or above. For example, 30000/30000 gives 1.0
            // and increments playCount once for that callback.
            if (progress > 0 && progress < 1) {
                if (Build.VERSION.SDK_INT < 24) {
                    progressBar.setProgress((int) (progress * 100));
                } else {
                    progressBar.setProgress((int) (progress * 100), true);
                }
            } else if (progress > 0.9) {
                playCount++;
            }
        }
    }

    @Override
    public void showVolumnProgress() {
        // Hides the playback bar while the volume line shows. Removing the pending runnable first
        // restarts the 2.5 s delay on each change.
        progressBar.setVisibility(GONE);
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2500);
    }

    public void setOnClickPlayListener(OnClickPlayListener onClickPlayListener) {
        this.onClickPlayListener = onClickPlayListener;
    }

    /**
     * Clears the bar and the repeat count. The progress field keeps its last value.
     */
    public void resetPlayerProgress() {
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        playCount = 0;
    }

    /**
     * Records whole seconds played: the last fraction of the current pass plus playCount full
     * passes. With duration 30500 ms the pass counts as 30 s, and progress 0.5 with playCount 2
     * gives 15 + 60 = 75. Nothing is recorded without a player or before any progress.
     */
    public void recordPlayTime() {
        int time = 0;
        VideoPlayer player = VideoPlayerManager.getInstance().getPlayer();
        if (player != null) {
            int duration = player.getDuration();
            if (progress > 0) {
                time = (int) (progress * (duration / 1000));
                if (playCount > 0) {
                    time += playCount * (duration / 1000);
                }

                String strTime = "";
                // All three branches produce the plain decimal string.
                if (time < 10) {
                    strTime = "" + time;
                } else if (time >= 10 && time < 100) {
                    strTime = "" + time;
                } else {
                    strTime = "" + time;
                }
                UserOpManager.recordOperation(strTime);
            }
        }
    }

    /**
     * Receives progress, first-frame and repeat events forwarded from the player manager.
     * onLoadVideoDegree also drives this view's own progress bookkeeping.
     */
    public interface OnLoadListener {
        //加载视频进度
        void onLoadVideoDegree(int current, int total);

        //加载完成
        void onLoadVideoComplete();

        //播放一次
        void onVideoRepeat();
    }

    public interface OnClickPlayListener {
        void onPlayClick(boolean isOnPause);
    }

    /**
     * Swaps the thin playback bar for the paused bar with m:ss labels. Without a player, or with
     * progress outside 0–1, the defaults "0:01" and "0:00" stay.
     */
    public void showOnPauseProgressBar() {
        progressBar.setVisibility(INVISIBLE);
        progressBarOnPauseContainer.setVisibility(VISIBLE);

        String startTimes = "0:01";
        String endTimes = "0:00";

        if (progress >= 0 && progress <= 1 && VideoPlayerManager.getInstance().getPlayer() != null) {
                if (Build.VERSION.SDK_INT < 24) {
                    progressBarOnPause.setProgress((int) (progress * 100));
                } else {
                    progressBarOnPause.setProgress((int) (progress * 100), true);
                }

                int duration = VideoPlayerManager.getInstance().getPlayer().getDuration();
                int time = duration / 1000;
                // Start seconds are floored at 1. With duration 125000 ms and progress 0.5, time
                // is 125 and start is 62, giving "1:02" and end "2:05". Progress 0 gives "0:01".
                int start = (int) (progress * time);
                startTimes = start / 60 + ":";
                int next = start % 60;
                next = Math.max(1, next);
                if (next < 10) {
                    startTimes = startTimes + "0" + next;
                } else {
                    startTimes = startTimes + next;
                }

                endTimes = time / 60 + ":";
                next = time % 60;
                if (next < 10) {
                    endTimes = endTimes + "0" + next;
                } else {
                    endTimes = endTimes + next;
                }
        }

        progressBarOnPauseStartTv.setText(startTimes);
        progressBarOnPauseEndTv.setText(endTimes);
    }

    public void hideOnPauseProgressBar() {
        // Restores the thin playback bar and hides the paused bar.
        progressBar.setVisibility(VISIBLE);
        progressBarOnPauseContainer.setVisibility(INVISIBLE);
    }
}
