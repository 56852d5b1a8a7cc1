/*
 * Defines the subscription store operations with do-nothing defaults, where reads return null or
 * false, inserts report false and insertIfAbsent does nothing; SqliteSubscribeStore overrides each
 * with database-backed versions.
 */
package com.dalneno.corelib.subscribe;

import com.dalneno.corelib.model.VideoInfo;

import java.util.List;

public class SubscribeStore {

    protected static SubscribeStore instance;

    public List<VideoInfo> getAll() {
        return null;
    }

    public VideoInfo findByVideoId(String videoId) {
        return null;
    }

    public boolean insertAll(List<VideoInfo> videos) {
        return false;
    }

    public boolean isSubscribed(String mediaId) {
        return false;
    }

    public void insertIfAbsent(VideoInfo video) {
    }

    public boolean insert(VideoInfo video) {
        return false;
    }

}
