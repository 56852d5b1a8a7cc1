/*
 * Holds int codes for kinds of video list, the default list count and sub-type codes; it has no
 * logic.
 */
package com.dalneno.corelib.config;

/** Kinds of video lists and the values that go with them. */
public class ConfigConstants {
    /**
     * Matches PageInfo's default pageSize of 20.
     */
    public static final int DEFAULT_COUNT = 20;
    /** A list count that means: load from the page saved last time. */
    public static final int DATA_TYPE_SAVED_PAGE = -1;

    /**
     * The list-type codes run from 1 to 17 with no gaps, so a new kind needs a code not yet used.
     */
    public static final int TYPE_THEME_LIST = 1;
    public static final int TYPE_FINE_CHOICE = 2;
    public static final int TYPE_HOT = 3;
    public static final int TYPE_MY_THEMES = 4;
    public static final int TYPE_TAG = 5;
    public static final int TYPE_LABEL = 6;
    public static final int TYPE_CATEGORY = 7;
    public static final int TYPE_COLUMN = 8;
    public static final int TYPE_SPECIAL = 9;
    public static final int TYPE_SUBJECT = 10;
    public static final int TYPE_SEARCH = 11;
    public static final int TYPE_PAGED = 12;
    public static final int TYPE_RESOURCES_BY_STATUS = 13;
    public static final int TYPE_TOPIC_HOTTEST = 14;
    public static final int TYPE_TOPIC_LATEST = 15;
    public static final int TYPE_USER_RESOURCES = 16;
    public static final int TYPE_USER_RES_IDS = 17;
    public static final int DEFAULT_VIDEO_LIST_TYPE = TYPE_THEME_LIST;

    /**
     * These sub-type values overlap list-type codes 1 to 3, so a bare value doesn't tell which set
     * it belongs to.
     */
    public static final int SUB_TYPE_ALT_FIRST = 1;
    public static final int SUB_TYPE_ALT_SECOND = 2;
    public static final int SUB_TYPE_ALT_THIRD = 3;
}
