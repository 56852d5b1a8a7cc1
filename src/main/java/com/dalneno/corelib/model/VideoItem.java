package com.dalneno.corelib.model;

/** A video as a share carries it. */
public class VideoItem extends DownloadTask {
    public String imageUrl;
    public String name;

    @Override
    public VideoItem getVideoItem() {
        // Returns the item itself, so no copy is made and imageUrl and name stay as they were set.
        return this;
    }
}
