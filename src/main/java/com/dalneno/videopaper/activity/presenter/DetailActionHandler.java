/*
 * Base class for the presenters behind a video page. Most methods are empty hooks a presenter
 * overrides. Sound toggling, video upvote and un-upvote, and comment un-upvote are done here. Each
 * of these network actions checks the session first, runs the call on ThreadUtil's executor, and
 * only when the call returns true posts the matching DetailViewCallback method through
 * AppContextHolder.post. A false result gives no callback. All methods share the context and
 * callback given to the constructor.
 */
package com.dalneno.videopaper.activity.presenter;

import android.content.Context;
import android.view.View;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.video.felink.videopaper.plugin.api.VideoActionApi;

/**
 * What a video page asks of its presenter. VideoDetailView calls these; each presenter does the
 * actions it supports and answers through the callback. Likes, sign-in and sound work the same
 * for every presenter and are done here.
 */
public abstract class DetailActionHandler {

    /**
     * Used for preferences, login and the API calls below. Methods that take their own context use
     * that one instead.
     */
    protected final Context context;
    /**
     * Receives each answer. In the shown methods it is reached only through AppContextHolder.post.
     */
    protected final DetailViewCallback callback;

    public DetailActionHandler(Context context, DetailViewCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Does nothing here. Presenters that support an action override its hook, and others leave the
     * page without an answer.
     */
    public void loadUserIdentifier(long videoId, long userId) {
    }

    /** How the signed-in user stands to the video (follow, like, comment limit). */
    public void loadAssociatedInfo(long videoId) {
    }

    public void loadAssociatedInfo(long videoId, long authorId) {
    }

    public void loadStarsList(long videoId) {
    }

    public void loadVideoInfo(long videoId) {
    }

    public void followUser(String userId) {
    }

    public void setVideoPublic(String videoId) {
    }

    public void setVideoPrivate(String videoId) {
    }

    public void deleteVideo(String videoId) {
    }

    public void reportVideo(long videoId) {
    }

    public void sendComment(String videoId, String content, String remindUids, long parentId, long toUid) {
    }

    public void deleteComment(String videoId, long commentId) {
    }

    public void reportComment(long commentId) {
    }

    public void upvoteComment(String videoId, Comment comment) {
    }

    public void subscribe(Context context, View view, DownloadTask task) {
    }

    /** Subscribing a video that is subscribed already. */
    public void onAlreadySubscribed(DownloadTask task) {
    }

    public void saveToLocal(DownloadTask task) {
    }

    public void onDownloadStateChanged(int state, int progress, String identification, String filePath) {
    }

    public void downloadVideo(Context context, String videoId, String videoUrl, int thumbWidth, int thumbHeight,
                              long userId, boolean silent, int delayMillis) {
    }

    public void onViewPause(DownloadTask task) {
    }

    /** Turns the sound of the video wallpaper on or off, and tells the pages. */
    public void toggleSound() {
        // Flips the stored flag and then broadcasts the change. Listeners must read the preference
        // again, because the event carries no data.
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.setSoundOn(!preferences.isSoundOn());
        EventBus.getInstance().sendEvent("event_sound_switcher_changed", null);
    }

    public void upvoteVideo(final String videoId, final boolean upvoted) {
        if (!SessionHelper.isLoggedIn()) {
            // A signed-out user asking to like is sent to login. One asking to undo a like only
            // gets a toast.
            if (!upvoted) {
                SessionHelper.startLogin(context);
            } else {
                ToastUtils.showToast(AppContextHolder
                        .getContext().getString(
                                R.string.you_have_not_login));
            }
            return;
        }
        // The network call runs off the calling thread, and the result is handed back through
        // AppContextHolder.post.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                // Only a true result reaches the callback. A failed upvote leaves the page
                // unchanged.
                if (VideoActionApi.upvote(
                        context,
                        videoId + "")) {
                    AppContextHolder.post(new Runnable() {

                        @Override
                        public void run() {
                            // Passes back the upvoted flag the caller gave, not a state read from
                            // the server.
                            callback.onUpvoteEnd(upvoted);

                        }
                    });
                }
            }
        });
    }

    public void cancelUpvoteVideo(String upvoteId) {
        if (!SessionHelper.isLoggedIn()) {
            // Unlike upvoteVideo, a signed-out user never gets the login screen here, only a
            // toast.
            ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.you_have_not_login));
            return;
        }
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                // No callback on failure, so the page keeps showing the like.
                if (VideoActionApi.unupvote(
                        context, upvoteId + "")) {
                    AppContextHolder.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onUnUpvoteEnd();

                        }
                    });
                }
            }
        });
    }

    /**
     * result must not be null, because its commentId is read on the worker thread and the same
     * object is given back to onUnUpvoteCommentEnd.
     */
    public void cancelUpvoteComment(final String unUpCommentId, final Comment result) {
        if (!SessionHelper.isLoggedIn()) {
            ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.you_have_not_login));
            return;
        }
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                // Sends the comment id and action 2, with unUpCommentId as the first id.
                if (VideoActionApi.postCommentAction(context,
                        unUpCommentId + "", result.commentId + "", 2)) {
                    AppContextHolder.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onUnUpvoteCommentEnd(result);

                        }
                    });
                }
            }
        });
    }

    /**
     * Delegates to SessionHelper, so subclasses and the page check the session the same way as the
     * actions above.
     */
    public boolean isLoggedIn() {
        return SessionHelper.isLoggedIn();
    }

    public void startLogin(Context context) {
        SessionHelper.startLogin(context);
    }
}
