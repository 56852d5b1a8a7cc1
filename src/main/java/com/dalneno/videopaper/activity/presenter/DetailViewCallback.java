/*
 * Lists the answers a video page receives from its presenter: loaded video data, follow and upvote
 * outcomes, public, private and delete results, comment updates, sound state and save-to-local
 * progress. In the shown code, DetailActionHandler calls onUpvoteEnd, onUnUpvoteEnd and
 * onUnUpvoteCommentEnd after a successful network call. The other methods are left to the
 * presenters that subclass it.
 */
package com.dalneno.videopaper.activity.presenter;

import android.content.Intent;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.videopaper.activity.model.FollowState;
import com.dalneno.videopaper.model.Comment;

import java.util.ArrayList;

/** How a presenter answers the video page (VideoDetailView). */
public interface DetailViewCallback {

    void onVideoInfoLoadedSuccess(ArrayList<DownloadTask> info);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the FollowState read for the video.
     */
    void onObtainAssociatedInfoFinished(FollowState info);

    void onNotFollowThisUser();

    void onFollowThisUser(boolean isFriends);

    void onUpdateUserIdentifier(boolean isFollow, boolean isFriends);

    void onUpdateUpvoteStatus(boolean hasLike);

    /**
     * From DetailActionHandler.upvoteVideo, hasUpvote is the upvoted flag the caller passed in.
     */
    void onUpvoteEnd(boolean hasUpvote);

    void onUnUpvoteEnd();

    void onUpvoteCommentEnd(Comment comment);

    /**
     * From DetailActionHandler.cancelUpvoteComment, this is the same Comment object the caller
     * passed in.
     */
    void onUnUpvoteCommentEnd(Comment comment);

    void onThisVideoPublic(boolean isPublic);

    void onFinishSetVideoPublic(boolean success);

    void onFinishSetVideoPrivate(boolean success);

    void onFinishSetVideoDelete(boolean success);

    void isSoundOn(boolean isOn);

    void onUpdateCommentCompleted(int position);

    /**
     * position points to the comment the update was for.
     */
    void onUpdateCommentError(int position, int errorCode, String message);

    void onSaveToLocal(DownloadTask info);

    /**
     * Takes the same four values as DetailActionHandler.onDownloadStateChanged.
     */
    void onSaveToLocalDLStateChanged(int state, int progress, String identification, String filePath);

    void onAddStarsEffectSuccess(String starsName, int starsTotalNum, int quantity, boolean refresh, int direction);
}
