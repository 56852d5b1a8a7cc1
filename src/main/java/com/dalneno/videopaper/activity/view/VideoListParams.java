/*
 * Holds the parameters for opening a video list page, filled in through a chained Builder. Fifteen
 * of the fields come from the builder. The fields from hideLoadState onward have no builder setter
 * and must be assigned directly on the built object. All fields stay public and mutable after
 * build, so any holder can change them later.
 */
package com.dalneno.videopaper.activity.view;

import android.os.Handler;

import com.solvelia.ad.AdvertSDKManager;

import java.util.List;

public class VideoListParams {
    public boolean autoPlay;

    public boolean openCommentInAdvance;

    /**
     * Starts false here, but the constructor overwrites it with the builder's value, which is also
     * false unless set.
     */
    public boolean enabled = false;

    public boolean showAd = false;

    public long[] startPlayList;

    public int position;

    public int dataSourceType;

    public int startPage;

    /**
     * Same as enabled: the zero default only matters if the object is built without setDelay, and
     * then the builder's zero is copied anyway.
     */
    public int delay = 0;

    public String tag;

    public Handler handler;

    public List<AdvertSDKManager.AdvertInfo> adverts;

    public int[] adIds;

    public String url;

    public int count;

    /** Set by the hosts that open a page in these modes; the plug-in's own start leaves the defaults. */
    public boolean hideLoadState;
    public boolean showEmptyOnFail;
    public String extraParam;
    public String videoId;
    public int currentPlayState;
    public String pushVideoId;
    public boolean singleMode;
    public int listType;
    public String listParam;
    public int filterType;
    public boolean skipLoad;
    public int adsPosition;

    /**
     * Copies the builder field by field. The arrays, the list and the handler are shared
     * references, so changing them through the builder after build also changes them here. The
     * fields from hideLoadState on are left at Java defaults: false, 0 or null.
     */
    private VideoListParams(Builder builder) {
        this.handler = builder.handler;
        this.startPlayList = builder.startPlayList;
        this.position = builder.position;
        this.url = builder.url;
        this.dataSourceType = builder.dataSourceType;
        this.startPage = builder.startPage;
        this.tag = builder.tag;
        this.autoPlay = builder.autoPlay;
        this.openCommentInAdvance = builder.openCommentInAdvance;
        this.delay = builder.delay;
        this.enabled = builder.enabled;
        this.count = builder.count;
        this.adverts = builder.adverts;
        this.adIds = builder.adIds;
        this.showAd = builder.showAd;
    }

    /**
     * A null, empty or single-zero start play list counts as none; any other array, even with zeros
     * past the first slot, counts as one.
     */
    public boolean hasStartPlayList() {
        // Checking null first keeps the length read from throwing.
        if (startPlayList == null || startPlayList.length <= 0) {
            return false;
        } else if (startPlayList.length == 1 && startPlayList[0] == 0) {
            return false;
        }
        return true;
    }

    /**
     * Unset builder fields keep Java defaults: 0 for ints, false for booleans, null for
     * references. Calling a setter twice keeps the last value.
     */
    public static class Builder {

        Handler handler;

        long[] startPlayList;

        int[] adIds;

        int position;

        String url;

        int dataSourceType;

        int startPage;

        String tag;

        boolean autoPlay;

        boolean openCommentInAdvance;

        int delay;

        boolean enabled = false;

        boolean showAd = false;

        int count;

        List<AdvertSDKManager.AdvertInfo> adverts;

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setStartPlayList(long[] startPlayList) {
            this.startPlayList = startPlayList;
            return this;
        }

        public Builder setAdIds(int[] adIds) {
            this.adIds = adIds;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public Builder setDataSourceType(int dataSourceType) {
            this.dataSourceType = dataSourceType;
            return this;
        }

        public Builder setStartPage(int startPage) {
            this.startPage = startPage;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setOpenCommentInAdvance(boolean openCommentInAdvance) {
            this.openCommentInAdvance = openCommentInAdvance;
            return this;
        }

        public Builder setAdverts(List<AdvertSDKManager.AdvertInfo> adverts) {
            this.adverts = adverts;
            return this;
        }

        /**
         * No validation happens here; position, data source type and delay are taken as given, including
         * negatives.
         */
        public VideoListParams build() {
            // Each call creates a new params object from the current builder state, so one builder
            // can produce several objects with different settings.
            return new VideoListParams(this);
        }
    }
}
