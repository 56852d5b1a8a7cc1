package com.dalneno.videopaper.model;

import java.util.Map;

/** A comment on a video. A reply names the user it answers (replyId, replyNickname). */
public class Comment {
    /**
     * Plain public fields with no checks. A new Comment holds 0, false and null until filled in.
     */
    public long commentId;
    public long parentId;
    public long userId;
    public String nickname;
    public String avatarUrl;
    public String content;
    /**
     * timestamp and timesText are set separately, and nothing here keeps them in step.
     */
    public long timestamp;
    /** The time as the server words it. */
    public String timesText;
    public int likeCount;
    public boolean isLiked;
    public long replyId;
    public String replyNickname;
    public String replyAvatarUrl;
    /** The users the comment mentions: id to nickname. */
    public Map<String, String> atUsers;
}
