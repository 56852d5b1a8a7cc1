/*
 * Plain data holder pairing an integer index with a text label.
 */
package com.dalneno.videopaper.activity.model;

public class VideoItemInfo {
    public int index;
    public String label;
}
