/*
 * Bridges JavaScript calls from the hybrid web view to the singleton VideoPaperSdkManager: each
 * jsmethod_ method reads its arguments from the UZModuleContext, forwards them to the manager, and
 * answers through invokeCallBack. The manager's list view is the shared state. open creates it and
 * inserts it full screen only when it is absent, and close removes it and releases the manager
 * only when it is present. addEventListener wraps the calling context in
 * UZModuleContextEventListener, which turns each user action in the video view into a JSON event
 * pushed back on that same context.
 */
package com.dalneno.modulevideo;

import android.widget.RelativeLayout;

import com.dalneno.videopaper.sdk.VideoDetailViewEventListener;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.video.dalneno.videopaper.plugin.reflect.VideoPlayerListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频壁纸主模块
 */
public class VideoModule extends UZModule {

    /**
     * JS回调上下文
     */
    private UZModuleContext mJsCallback;

    public VideoModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Answers a JS call with a one-key JSON object whose key names the API and the outcome and
     * maps to 1. For example, api "play" with isSuccess true sends {"Call play successfully": 1}.
     * The same isSuccess value is passed as the second argument of success. A JSONException while
     * building is only printed, and the object is still sent.
     */
    private void invokeCallBack(UZModuleContext uzModuleContext, String api, boolean isSuccess) {
        JSONObject ret = new JSONObject();
        try {
            if (isSuccess) {
                ret.put("Call " + api + " successfully", 1);
            } else {
                ret.put("Call " + api + " fail", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, isSuccess);
    }

    /**
     * 进入视频壁纸
     */
    public void jsmethod_open(UZModuleContext uzModuleContext) {
        // Opening happens only while the manager has no list view, so repeated open calls do not
        // stack a second view in the window.
        if (VideoPaperSdkManager.getInstance().getVideoPlayerListView() == null) {
            // The "data" argument string is handed to the manager unparsed, and a null view back
            // from open is reported as a failed open.
            VideoPlayerListView videoPlayerListView = VideoPaperSdkManager.getInstance().open(context(), uzModuleContext.optString("data"));
            if (videoPlayerListView == null) {
                invokeCallBack(uzModuleContext, "open", false);
            } else {
                // MATCH_PARENT in both directions makes the list cover the whole current window.
                insertViewToCurWindow(videoPlayerListView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                invokeCallBack(uzModuleContext, "open", true);
            }
        }
    }

    /**
     * 关闭视频壁纸
     */
    public void jsmethod_close(UZModuleContext uzModuleContext) {
        // Only acts when a view exists; removal from the window comes before release, while
        // getVideoPlayerListView still returns the view.
        if (VideoPaperSdkManager.getInstance().getVideoPlayerListView() != null) {
            removeViewFromCurWindow(VideoPaperSdkManager.getInstance().getVideoPlayerListView());
            VideoPaperSdkManager.getInstance().release();
            invokeCallBack(uzModuleContext, "close", true);
        }
    }

    public void jsmethod_show(UZModuleContext uzModuleContext) {
        // show and hide map to resume and pause of the video view and always report success.
        VideoPaperSdkManager.getInstance().onVideoViewResume();
        invokeCallBack(uzModuleContext, "show", true);
    }

    public void jsmethod_hide(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().onVideoViewPause();
        invokeCallBack(uzModuleContext, "hide", true);
    }

    /**
     * 播放视频
     */
    public void jsmethod_play(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().play();
        invokeCallBack(uzModuleContext, "play", true);
    }

    /**
     * 暂停视频
     */
    public void jsmethod_pause(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().pause();
        invokeCallBack(uzModuleContext, "pause", true);
    }

    /**
     * 新增视频列表
     */
    public void jsmethod_addVideoList(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().addVideoList(uzModuleContext.optString("data"));
        invokeCallBack(uzModuleContext, "addVideoList", true);
    }

    /**
     * 调整视频播放进度
     */
    public void jsmethod_seekTo(UZModuleContext uzModuleContext) {
        //调整视频播放进度
        VideoPaperSdkManager.getInstance().seekTo(uzModuleContext.optInt("position"));
        invokeCallBack(uzModuleContext, "seekTo", true);
    }

    /**
     * 设置点赞状态
     */
    public void jsmethod_setlikeStatus(UZModuleContext uzModuleContext) {
        // Like and follow refreshes both take "number" as a string and "status" as a boolean. This
        // call reports under the name setLikeStatus, so the JS side sees the key "Call
        // setLikeStatus successfully".
        VideoPaperSdkManager.getInstance().refreshDigState(uzModuleContext.optString("number"), uzModuleContext.optBoolean("status"));
        invokeCallBack(uzModuleContext, "setLikeStatus", true);
    }

    /**
     * 设置评论数量
     */
    public void jsmethod_setCommentNumber(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().refreshCommentNum(uzModuleContext.optString("number"));
        invokeCallBack(uzModuleContext, "setCommentNumber", true);
    }

    /**
     * 设置分享数量
     */
    public void jsmethod_setShareNumber(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().refreshSharedNum(uzModuleContext.optString("number"));
        invokeCallBack(uzModuleContext, "setShareNumber", true);
    }

    /**
     * 显示课程信息
     */
    public void jsmethod_showCourse(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().showCourseInfo();
        invokeCallBack(uzModuleContext, "showCourse", true);
    }

    /**
     * 隐藏课程信息
     */
    public void jsmethod_hideCourse(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().hideCourseInfo();
        invokeCallBack(uzModuleContext, "hideCourse", true);
    }

    /**
     * 设置关注状态
     */
    public void jsmethod_setFollowStatus(UZModuleContext uzModuleContext) {
        VideoPaperSdkManager.getInstance().refreshFollowState(uzModuleContext.optString("number"), uzModuleContext.optBoolean("status"));
        invokeCallBack(uzModuleContext, "setFollowStatus", true);
    }

    /**
     * 添加监听事件
     */
    public void jsmethod_addEventListener(UZModuleContext uzModuleContext) {
        // A new listener is created on every call and handed to the manager, each holding the
        // context of the call that registered it; no immediate answer is sent here, and events
        // arrive later on that context.
        VideoDetailViewEventListener videoDetailViewEventListener = new UZModuleContextEventListener(uzModuleContext);
        VideoPaperSdkManager.getInstance().addEventListener(videoDetailViewEventListener);
    }

    @Override
    protected void onClean() {
        if (mJsCallback != null) {
            mJsCallback = null;
        }
    }

    /**
     * Translates video view events into JSON messages of the form {"eventType": name} sent on one
     * stored context; every event passes false as the second argument of success.
     */
    public class UZModuleContextEventListener implements VideoDetailViewEventListener {

        private UZModuleContext mUZModuleContext;

        public UZModuleContextEventListener(UZModuleContext uzModuleContext) {
            mUZModuleContext = uzModuleContext;
        }

        private JSONObject generateJSONObject(String eventType) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("eventType", eventType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Video changes also carry the new id; for example id 7 gives
         * {"eventType":"change","id":7}.
         */
        private JSONObject generateJSONObjectForChangeVideo(long id) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("eventType", "change");
                ret.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void onClickUserInfo() {
            // User info clicks are reported as "user".
            mUZModuleContext.success(generateJSONObject("user"), false);
        }

        @Override
        public void onClickFollow() {
            mUZModuleContext.success(generateJSONObject("follow"), false);
        }

        @Override
        public void onClickCourseIcon() {
            // A click on the course icon is reported as "goods".
            mUZModuleContext.success(generateJSONObject("goods"), false);
        }

        @Override
        public void onClickCourseDetail() {
            mUZModuleContext.success(generateJSONObject("courseDetail"), false);
        }

        @Override
        public void onClickComment() {
            mUZModuleContext.success(generateJSONObject("comment"), false);
        }

        @Override
        public void onClickShare() {
            mUZModuleContext.success(generateJSONObject("share"), false);
        }

        @Override
        public void onClickDig() {
            // A dig click is reported to JS as "like".
            mUZModuleContext.success(generateJSONObject("like"), false);
        }

        @Override
        public void onVideoChange(long id) {
            mUZModuleContext.success(generateJSONObjectForChangeVideo(id), false);
        }

        @Override
        public void onClose() {
            mUZModuleContext.success(generateJSONObject("close"), false);
        }
    }

}
