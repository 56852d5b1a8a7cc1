package com.dalneno.videopaper.activity.model;

/** How the signed-in user stands to a video and its author, as VideoActionApi.fetchFollowState reads it. */
public class FollowState {
    public int followedCount;
    public int followingCount;
    /** 1: the user follows the author, 2: they follow each other. */
    public int hasFollow;
    public boolean isFollowed;
    /** 1: only users who follow each other may comment, 2: the user may not comment. */
    public int commentLimit;
    public boolean hasUpvote;
    public boolean resSubscribed;
    public boolean uidSubscribed;
    public boolean superUser;
    public boolean authUser;
    public boolean goodUser;
}
