/*
 * Callbacks for user actions in the video detail view, registered through
 * VideoPaperSdkManager.addEventListener.
 */
package com.dalneno.videopaper.sdk;

public interface VideoDetailViewEventListener {
    void onClose();
    void onVideoChange(final long videoId);
    void onClickDig();
    void onClickComment();
    void onClickShare();
    void onClickFollow();
    void onClickCourseIcon();
    void onClickUserInfo();
    void onClickCourseDetail();
}
