/*
 * Exposes one native video player to the web layer: each jsmethod_ method reads its arguments from
 * the UZModuleContext and forwards them to a shared AliVcMediaPlayer that draws on a SurfaceView.
 * initPlayer must run first, since it creates both the player and its view; until then, and after
 * destroy clears both fields, every other method either reports status false or does nothing.
 * Results go back through callback, which turns a boolean status, or a HashMap built with getMap
 * and putValue, into a JSON object passed to success. Snapshots are captured and written on a
 * separate thread, and the listener methods keep their context so later player events are reported
 * through it.
 */
package com.belsaro;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BelsaRoModule extends UZModule {

    /**
     * Created in initPlayer and set back to null by destroy; this null check is the guard every
     * jsmethod uses to tell whether a player exists.
     */
    private AliVcMediaPlayer mPlayer = null;
    /**
     * The view the player renders into; it is added to the current window at init and removed
     * again by destroy.
     */
    private SurfaceView mSurfaceView = null;

    public BelsaRoModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_initPlayer(UZModuleContext moduleContext) {
        // Checking both fields makes a second initPlayer answer status false, so at most one
        // player and one view exist until destroy clears them.
        if (mSurfaceView != null || mPlayer != null) {
            callback(moduleContext, false);
            return;
        }
        try {
            // The library-wide init runs before any player instance is constructed.
            AliVcMediaPlayer.init(mContext);
            mSurfaceView = new SurfaceView(mContext);
            // Default placement is a 300 by 600 view at the top-left corner when no rect object is
            // passed; the width and height reads inside rect also fall back to 300 and 600.
            int x = 0;
            int y = 0;
            int w = 300;
            int h = 600;
            JSONObject rect = moduleContext.optJSONObject("rect");
            if (rect != null) {
                x = rect.optInt("");
                y = rect.optInt("");
                w = rect.optInt("", 300);
                h = rect.optInt("", 600);
            }
            String id = moduleContext.optString("fixedOn");
            // fixedOn and fixed are passed unchanged to insertViewToCurWindow, and fixed is true
            // when not given.
            boolean keepOnTop = moduleContext.optBoolean("fixed", true);
            // Position is set through margins of RelativeLayout params, so x and y are offsets
            // from the parent's left and top edges.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(w, h);
            llp.leftMargin = x;
            llp.topMargin = y;
            insertViewToCurWindow(mSurfaceView, llp, id, keepOnTop);
            // The player is bound to this same SurfaceView; the drawing Surface itself is handed
            // over later, in surfaceCreated.
            mPlayer = new AliVcMediaPlayer(mContext, mSurfaceView);
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

                //Surface生命周期回调

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Keeps the display awake while the surface exists and gives the new Surface
                    // to the player; the player gets its Surface only here, which happens after
                    // initPlayer has already reported success.
                    mSurfaceView.getHolder().setKeepScreenOn(true);
                    if (mPlayer != null) {

                        mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    if (mPlayer != null) {
                        // Notifies the player on every size or format change of the surface.
                        mPlayer.setSurfaceChanged();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

            // Status true means the player and view were created; it does not wait for the
            // surface, which arrives later through the callback above.
            callback(moduleContext, true);
        } catch (Throwable throwable) {
            // Any Throwable, including errors from the library init, is reported as status false
            // instead of propagating to the web layer.
            throwable.printStackTrace();
            callback(moduleContext, false);
        }
    }

    public void jsmethod_prepareToPlay(UZModuleContext moduleContext) {
        // Without a player this reports status false rather than staying silent, unlike the
        // playback controls below.
        if (mPlayer == null) {
            callback(moduleContext, false);
            return;
        }
        try {
            String url = moduleContext.optString("url");
            // Status true only means the player call returned without throwing.
            mPlayer.prepareToPlay(url);
            callback(moduleContext, true);
        } catch (Throwable throwable) {
            throwable.fillInStackTrace();
            callback(moduleContext, false);
        }
    }

    public void jsmethod_prepareAndPlay(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            callback(moduleContext, false);
            return;
        }
        try {
            String url = moduleContext.optString("url");
            // Same status handling as prepareToPlay; only the player method differs.
            mPlayer.prepareAndPlay(url);
            callback(moduleContext, true);
        } catch (Throwable throwable) {
            throwable.fillInStackTrace();
            callback(moduleContext, false);
        }
    }

    //开始播放
    public void jsmethod_play(UZModuleContext moduleContext) {
        // The simple controls return silently with no callback when there is no player, so the web
        // side receives nothing to wait on.
        if (mPlayer == null) {
            return;
        }
        mPlayer.play();
    }

    //停止播放
    public void jsmethod_stop(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
    }

    //暂停播放
    public void jsmethod_pause(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.pause();
    }

    //定位播放位置
    public void jsmethod_seekTo(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        int position = moduleContext.optInt("position");
        // Negative positions are dropped silently; 0 and above go to the player unchanged.
        if (position >= 0) {
            mPlayer.seekTo(position);
        }
    }

    //设置是否循环播放
    public void jsmethod_setCirclePlay(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        boolean circlePlay = moduleContext.optBoolean("isCirclePlay");
        mPlayer.setCirclePlay(circlePlay);
    }

    //获取当前播放位置
    public void jsmethod_getCurrentPosition(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        int currentPosition = mPlayer.getCurrentPosition();
        // Answers with a one-entry object such as {"position": 15000}, in whatever unit the player
        // returns.
        callback(moduleContext, putValue(getMap(), "position", currentPosition));
    }

    //获取视频时长
    public void jsmethod_getDuration(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        callback(moduleContext, putValue(getMap(), "duration", duration));
    }

    //播放速度
    public void jsmethod_setPlaySpeed(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        double speed = moduleContext.optDouble("speed");
        // The web value arrives as a double and is narrowed to float, so 1.5 passes exactly while
        // a value like 1.1 loses a little precision.
        mPlayer.setPlaySpeed((float) speed);
    }

    //设置截屏
    public void jsmethod_snapShot(final UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        // The path is resolved on the calling thread; the worker only uses the resolved realPath.
        final String path = moduleContext.optString("path");
        final String realPath = moduleContext.makeRealPath(path);
        // Capture and the file write run on a new thread so the caller is not blocked; the status
        // callback is therefore sent from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // status is false when the player returns no bitmap, when the path is empty, or
                // when the write fails, as saveBitmap reports.
                boolean status = saveBitmap(mPlayer.snapShot(), realPath);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", status);
                    moduleContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //设置画面旋转方向
    public void jsmethod_setRenderRotate(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        int rotate = moduleContext.optInt("rotate");
        // Only the four right angles are recognised; any other value, such as 45 or -90, falls
        // back to no rotation.
        switch (rotate) {
            case 0:
                mPlayer.setRenderRotate(MediaPlayer.VideoRotate.ROTATE_0);
                break;
            case 90:
                mPlayer.setRenderRotate(MediaPlayer.VideoRotate.ROTATE_90);
                break;
            case 180:
                mPlayer.setRenderRotate(MediaPlayer.VideoRotate.ROTATE_180);
                break;
            case 270:
                mPlayer.setRenderRotate(MediaPlayer.VideoRotate.ROTATE_270);
                break;
            default:
                mPlayer.setRenderRotate(MediaPlayer.VideoRotate.ROTATE_0);
                break;
        }
    }

    //设置镜像模式
    public void jsmethod_setRenderMirrorMode(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        String mode = moduleContext.optString("mode");
        // Matching is exact and case-sensitive, so "Vertical" or a missing mode both select no
        // mirroring.
        if ("vertical".equals(mode)) {
            mPlayer.setRenderMirrorMode(MediaPlayer.VideoMirrorMode.VIDEO_MIRROR_MODE_VERTICAL);
        } else if ("horizontal".equals(mode)) {
            mPlayer.setRenderMirrorMode(MediaPlayer.VideoMirrorMode.VIDEO_MIRROR_MODE_HORIZONTAL);
        } else {
            mPlayer.setRenderMirrorMode(MediaPlayer.VideoMirrorMode.VIDEO_MIRROR_MODE_NONE);
        }
    }

    //设置音量
    public void jsmethod_setVolume(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        int volume = moduleContext.optInt("volume");
        // Volume is passed through with no range check.
        mPlayer.setVolume(volume);
    }

    //设置静音模式
    public void jsmethod_setMuteMode(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        boolean isMute = moduleContext.optBoolean("isMute");
        mPlayer.setMuteMode(isMute);
    }

    //设置屏幕亮度
    public void jsmethod_setScreenBrightness(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        int brightness = moduleContext.optInt("brightness");
        // Brightness is forwarded unchecked; its range is left to the player.
        mPlayer.setScreenBrightness(brightness);
    }

    //设置视频缩放模式
    public void jsmethod_setVideoScalingMode(UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        String scalingMode = moduleContext.optString("scalingMode");
        if ("".equals(scalingMode)) {
            mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } else {
            mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
    }

    //监听播放器事件
    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        // All five listeners report through this same context, each as a one-field object such as
        // {"eventType": "completed"}, so the web side tells events apart by that field.
        mPlayer.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            @Override
            public void onPrepared() {
                callback(moduleContext, putValue(getMap(), "eventType", "prepared"));
            }
        });
        mPlayer.setFrameInfoListener(new MediaPlayer.MediaPlayerFrameInfoListener() {
            @Override
            public void onFrameInfoListener() {
                callback(moduleContext, putValue(getMap(), "eventType", "frameInfoListener"));
            }
        });
        mPlayer.setCompletedListener(new MediaPlayer.MediaPlayerCompletedListener() {
            @Override
            public void onCompleted() {
                callback(moduleContext, putValue(getMap(), "eventType", "completed"));
            }
        });
        mPlayer.setStoppedListener(new MediaPlayer.MediaPlayerStoppedListener() {
            @Override
            public void onStopped() {
                callback(moduleContext, putValue(getMap(), "eventType", "stopped"));
            }
        });
        mPlayer.setCircleStartListener(new MediaPlayer.MediaPlayerCircleStartListener() {
            @Override
            public void onCircleStart() {
                callback(moduleContext, putValue(getMap(), "eventType", "circleStart"));
            }
        });
    }

    //监听缓冲进度
    public void jsmethod_setBufferingUpdateListener(final UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        // Buffering progress is sent as {"percent": n} directly rather than through callback, so
        // it carries no status field.
        mPlayer.setBufferingUpdateListener(new MediaPlayer.MediaPlayerBufferingUpdateListener() {
            @Override
            public void onBufferingUpdateListener(int precent) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("percent", precent);
                    moduleContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //监听错误事件
    public void jsmethod_setOnErrorListener(final UZModuleContext moduleContext) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            @Override
            public void onError(int code, String msg) {
                // Errors come back as {"code": n, "msg": text}, built by nesting putValue calls on
                // one map.
                callback(moduleContext, putValue(putValue(getMap(), "code", code), "msg", msg));
            }
        });
    }

    /**
     * Sends {"status": true} or {"status": false}; if building the object throws a JSONException
     * it is only printed and nothing is sent.
     */
    public void callback(UZModuleContext moduleContext, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void callback(UZModuleContext moduleContext, HashMap<String, Object> hashMap) {
        // A null map sends nothing at all; otherwise each entry is copied as-is, so values must be
        // types that JSONObject.put accepts.
        if (hashMap == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            Iterator iterator = hashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                ret.put(key, hashMap.get(key));
            }
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh map on every call so chained putValue calls never share entries between
     * callbacks.
     */
    public HashMap<String, Object> getMap() {
        return new HashMap<>();
    }

    /**
     * Adds the entry and returns the same map, which lets calls nest as
     * putValue(putValue(getMap(), a, x), b, y).
     */
    public HashMap<String, Object> putValue(HashMap<String, Object> hashMap, String key, Object value) {
        hashMap.put(key, value);
        return hashMap;
    }

    /**
     * save a bitmap to specific path
     */
    public boolean saveBitmap(Bitmap bitmap, String path) {
        // A null bitmap or empty path returns false before any file is touched.
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Missing parent directories are created; if that fails, opening the stream throws an
        // IOException and the method returns false.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the path suffix only: "a.png" is written as PNG, anything else
            // such as "a.jpg" as JPEG; 80 is the JPEG quality and is ignored for lossless PNG.
            if (path.endsWith("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 销毁播放器
     *
     * @param moduleContext UZModuleContext
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        // Releases the player, removes its view, then clears both fields so initPlayer can create
        // a new pair; with no player this does nothing.
        if (mPlayer != null) {
            mPlayer.destroy();
            removeViewFromCurWindow(mSurfaceView);
            mPlayer = null;
            mSurfaceView = null;
        }
    }

    /**
     * 设置超时时间
     *
     * @param moduleContext UZModuleContext
     */
    public void jsmethod_setTimeout(UZModuleContext moduleContext) {
        if (mPlayer != null) {
            int time = moduleContext.optInt("time");
            // Forwarded unchanged with no range check.
            mPlayer.setTimeout(time);
        }
    }

    /**
     * 重置播放器
     *
     * @param moduleContext UZModuleContext
     */
    public void jsmethod_reset(UZModuleContext moduleContext) {
        if (mPlayer != null) {
            // reset keeps the player object, so unlike destroy the other methods stay usable
            // afterwards.
            mPlayer.reset();
        }
    }

}
