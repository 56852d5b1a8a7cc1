package com.dalneno.corelib.model;

/** A video as a share carries it. */
public class VideoItem {
    public String resId;
    public String imageUrl;
    public String name;
}
