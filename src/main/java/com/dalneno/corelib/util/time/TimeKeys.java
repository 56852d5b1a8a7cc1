/*
 * Holds a shared string key constant, named for the comment tip.
 */
package com.dalneno.corelib.util.time;

public class TimeKeys {
    public static final String COMMENT_TIP = "time_comment_tip";
}
