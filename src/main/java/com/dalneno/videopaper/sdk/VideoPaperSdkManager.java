/*
 * Lazily created singleton through which the host app and VideoMainViewActivity drive the plugin's
 * video list view. open returns the view for embedding, while open2 launches VideoMainViewActivity
 * instead; both record the playlist URL. Once a view exists, lifecycle calls, playback control and
 * detail-view refreshes are forwarded to it, and release tears it down and discards the singleton.
 */
package com.dalneno.videopaper.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.video.VideoPlayerManager;
import com.dalneno.videopaper.activity.view.VideoDetailView;
import com.dalneno.videopaper.parser.ResourceParser;
import com.video.felink.videopaper.plugin.application.BasePluginVideoPaperApplication;
import com.video.dalneno.videopaper.plugin.reflect.VideoPlayerListView;
import com.video.dalneno.videopaper.plugin.reflect.ViewReflectTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPaperSdkManager {

    private static final String TAG = "VideoPaperSdkManager";

    /**
     * Cleared by release, so the next getInstance builds a new manager whose hasInit is false.
     */
    private static VideoPaperSdkManager mVideoPaperSdkManager = null;

    private VideoPlayerListView mVideoPlayerListView;
    /**
     * Static, so the last URL given to open or open2 survives release.
     */
    private static String videoPlayList;
    /**
     * setIsShow copies this flag into VideoPlayerManager; onActivityResume and onActivityPause do
     * nothing while it is false.
     */
    private boolean isShow = false;


    private VideoPaperSdkManager() {

    }

    public VideoPlayerListView getVideoPlayerListView() {
        return mVideoPlayerListView;
    }

    public static VideoPaperSdkManager getInstance() {
        if (mVideoPaperSdkManager == null) {
            synchronized (VideoPaperSdkManager.class) {
                if (mVideoPaperSdkManager == null) {
                    mVideoPaperSdkManager = new VideoPaperSdkManager();
                }
            }
        }
        return mVideoPaperSdkManager;
    }

    private boolean hasInit = false;

    /**
     * Only the first call on a manager instance sets AppConfig.appId and initialises the plugin
     * application; later calls are ignored, whatever id they pass.
     */
    public void init(Context context, int appId) {
        if (hasInit) return;
        hasInit = true;

        AppConfig.appId = appId;
        BasePluginVideoPaperApplication.init(context);
    }

    public String getVideoPlayList() {
        return videoPlayList;
    }

    public VideoPlayerListView open(Context context, String url) {
        try {

            // The context must be an Activity because it is cast here; any other context fails the
            // cast and null is returned. On API 23+ without storage permission, this requests code
            // 1000 and returns null, so the caller must call open again after the grant.
            if (Build.VERSION.SDK_INT >= 23 && ((Activity) context).checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                return null;
            }

            getInstance().init(context.getApplicationContext(), 108774);

            videoPlayList = url;
            if (null == mVideoPlayerListView) {
                mVideoPlayerListView = getInstance().getVideoListView(context);
            }


            if (null == mVideoPlayerListView) return null;

            {
                // Slides the view in from the right, starting one parent width to the right and
                // ending at 0 over 500 ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
                animation.setDuration(500);
                mVideoPlayerListView.setAnimation(animation);
            }
            return mVideoPlayerListView;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean open2(Context context, String url) {
        try {
            videoPlayList = url;
            Intent intent = new Intent();
            intent.setClass(context, VideoMainViewActivity.class);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public VideoPlayerListView getVideoListView(Context context) {
        setIsShow(true);
        // Builds a new view on every call from the application context and replaces any held view;
        // the previous view is not destroyed here.
        mVideoPlayerListView = (VideoPlayerListView) ViewReflectTool.getInstance().getVideoPlayerListViewStartLocal(context.getApplicationContext(), 16, null).resultView;

        return mVideoPlayerListView;
    }

    public Context getParentActivity() {

        if (null != mVideoPlayerListView) {
            Activity activity = mVideoPlayerListView.getAttachedActivity();
            // Prefers the attached Activity and falls back to the context of the view's parent.
            return activity != null ? activity : ((View) mVideoPlayerListView.getParent()).getContext();
        }

        return null;
    }

    public void onVideoViewResume() {
        setIsShow(true);
        if (null != mVideoPlayerListView) {
            mVideoPlayerListView.onVideoViewResume();
            VideoPlayerManager.getInstance().resumePlayback();
        }
    }

    public void onVideoViewPause() {
        setIsShow(false);
        if (null != mVideoPlayerListView) {
            mVideoPlayerListView.onVideoViewPause();

        }
    }

    public void onActivityResume() {

        // The host's lifecycle reaches the view only while it is shown, so a hidden view is not
        // resumed by the host.
        if (!isShow) return;

        if (null != mVideoPlayerListView) {

            mVideoPlayerListView.onActivityResume();
        }
    }

    public void onActivityPause() {

        if (!isShow) return;

        if (null != mVideoPlayerListView) {

            mVideoPlayerListView.onActivityPause();
        }
    }

    /**
     * Afterwards, getInstance returns a new manager, and the view must be created again through
     * open or getVideoListView.
     */
    public void release() {
        if (null != mVideoPlayerListView) {
            mVideoPlayerListView.onActivityDestroy();
        }
        mVideoPaperSdkManager = null;
        mVideoPlayerListView = null;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        VideoPlayerManager.getInstance().setShowing(isShow);
    }

    public boolean isShow() {
        return isShow;
    }


    /**
     * 开始播放
     */
    public boolean play() {

        // Acts only when isTabToPause reports true, then calls setTabToPause, which pause calls in
        // the opposite case. The result tells whether anything was done. Requires a view created
        // by open or getVideoListView.
        if (mVideoPlayerListView.getCurrentDetailView().isTabToPause()) {
            mVideoPlayerListView.getCurrentDetailView().setTabToPause();
            return true;
        }

        return false;
    }

    /**
     * 暂停播放
     */
    public boolean pause() {

        // Mirror of play: acts only while isTabToPause is false.
        if (!mVideoPlayerListView.getCurrentDetailView().isTabToPause()) {
            mVideoPlayerListView.getCurrentDetailView().setTabToPause();
            return true;
        }

        return false;
    }

    /**
     * @param json 待添加的视频列表的json数据
     * @return 是否添加成功
     */
    public boolean addVideoList(String json) {
        try {

            ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
            // Invalid JSON, or having no view yet, lands in the catch and returns false. Entries
            // that are not objects are skipped, and an empty array appends nothing yet returns
            // true.
            JSONArray array = new JSONArray(json);

            if (array.length() > 0) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (null != object) {
                        DownloadTask task = ResourceParser.parseVideoDetail(object);
                        if (null != task) {
                            downloadTasks.add(task);
                        }
                    }
                }

            }

            mVideoPlayerListView.getVideoDetailAdapter().appendItems(downloadTasks);
            mVideoPlayerListView.getVideoDetailAdapter().notifyDataSetChanged();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 跳转到指定的播放时间(秒)
     *
     * @param time 单位：秒
     */
    public void seekTo(int time) {

        // Converts seconds to milliseconds, so 90 becomes 90000. The int product overflows above
        // about 2.1 million seconds.
        VideoPlayerManager.getInstance().getPlayer().seekTo(time * 1000);
    }

    /**
     * 设置点赞数和是否已经点赞过
     */
    public void refreshDigState(String digNum, boolean isDigged) {
        // Like the other refresh methods, this acts only on the detail view currently displayed
        // and needs an existing view.
        mVideoPlayerListView.getCurrentDetailView().refreshDigState(digNum, isDigged);
    }

    /**
     * 添加事件监听
     */
    public boolean addEventListener(final VideoDetailViewEventListener listener) {
        if (null != listener) {
            // The setter is static on VideoDetailView, so one listener serves all detail views. A
            // null listener returns false, and the setter is not called.
            VideoDetailView.setVideoDetailViewEventListener(listener);
            return true;
        }

        return false;
    }

    /**
     * 更新评论数
     */
    public void refreshCommentNum(String commentNum) {
        mVideoPlayerListView.getCurrentDetailView().refreshCommentNum(commentNum);
    }

    /**
     * 更新转发数
     */
    public void refreshSharedNum(String sharedNum) {
        mVideoPlayerListView.getCurrentDetailView().refreshSharedNum(sharedNum);
    }

    public void showCourseInfo() {
        mVideoPlayerListView.getCurrentDetailView().showCourseInfo();
    }

    public void hideCourseInfo() {
        mVideoPlayerListView.getCurrentDetailView().hideCourseInfo();
    }

    public void refreshFollowState(String followCount, boolean isFollowed) {
        mVideoPlayerListView.getCurrentDetailView().refreshFollowState(followCount, isFollowed);
    }
}
