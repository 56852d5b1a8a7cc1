/*
 * Wraps one SharedPreferences file as a lazily built singleton, opened with MODE_MULTI_PROCESS so
 * that writes from other processes are reloaded. The static accessors reach it through
 * AppContextHolder's context, and the instance accessors through getInstance. Both sets work on
 * the same prefs object. Setters go through put, which applies changes in the background, while
 * commit and getStartTime write synchronously. Getters fall back to fixed defaults when a key has
 * never been written.
 */
package com.dalneno.corelib.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and state, kept in one shared preferences file that the wallpaper engine's
 * process reads too.
 */
public class PreferenceHelper {

    /**
     * The name of the preferences file; every key below lives in it, so renaming it would leave
     * all stored values behind.
     */
    private static final String NAME = "videopaper_settings";
    private static PreferenceHelper instance;

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        // The application context keeps the singleton from holding an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized so that two threads can't build two instances; the context passed to any call
     * after the first is ignored.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    /** Readies the static calls below. */
    public static void init(Context context) {
        // Building the instance early means the later static calls, which pass AppContextHolder's
        // context, reuse this one.
        getInstance(context);
    }

    private static PreferenceHelper get() {
        // Static accessors need AppContextHolder to have a context whenever no instance exists
        // yet.
        return getInstance(AppContextHolder.getContext());
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Picks the editor method from the value's runtime type: Boolean, Integer, Long, and
        // otherwise String. Any other type fails the String cast with a ClassCastException.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, (String) value);
        // apply returns at once and writes later; call commit when the value must be on disk
        // before going on.
        editor.apply();
    }

    /** Writes what the setters have applied to disk now. */
    public void commit() {
        prefs.edit().commit();
    }

    public static int getCancelCount() {
        return get().prefs.getInt("cancel_count", 0);
    }

    public static void setCancelCount(int count) {
        get().put("cancel_count", count);
    }

    public static void setLastCancelTime(long time) {
        get().put("last_cancel_time", time);
    }

    public static long getLastWallpaperTipTime() {
        return get().prefs.getLong("last_wallpaper_tip_time", 0L);
    }

    public static void setLastWallpaperTipTime(long time) {
        get().put("last_wallpaper_tip_time", time);
    }

    /** The time of the first start, recorded when it is first asked for. */
    public long getStartTime() {
        // Checking contains, rather than comparing with the 0 default, tells a stored value apart
        // from an absent one. commit makes the first-seen time durable before it is returned: a
        // first call at time T stores T, and every later call returns T.
        if (!prefs.contains("start_time")) {
            prefs.edit().putLong("start_time", System.currentTimeMillis()).commit();
        }
        return prefs.getLong("start_time", 0L);
    }

    public boolean isSoundOn() {
        // Sound, loop, double-click, auto-play and the mobile-data tip default to on until they
        // are set, while the two guide flags default to off.
        return prefs.getBoolean("sound_on", true);
    }

    public void setSoundOn(boolean on) {
        put("sound_on", on);
    }

    public boolean isLoopOn() {
        return prefs.getBoolean("loop_on", true);
    }

    public void setLoopOn(boolean on) {
        put("loop_on", on);
    }

    public boolean isDoubleClickEnable() {
        return prefs.getBoolean("double_click_enable", true);
    }

    public void setDoubleClickEnable(boolean enable) {
        put("double_click_enable", enable);
    }

    /** The id of the video set as wallpaper. */
    public String getCurrentVideoId() {
        // Empty when no video has been set yet.
        return prefs.getString("current_video_id", "");
    }

    public void setVideoId(String id) {
        put("current_video_id", id);
    }

    public boolean isAutoPlayEnabled() {
        return prefs.getBoolean("auto_play", true);
    }

    public boolean isMobileDataTipEnabled() {
        return prefs.getBoolean("mobile_data_tip", true);
    }

    public boolean isDoubleGuideShown() {
        return prefs.getBoolean("double_guide_shown", false);
    }

    public void setDoubleGuideShown(boolean shown) {
        put("double_guide_shown", shown);
    }

    public boolean isTouchGuideShown() {
        return prefs.getBoolean("touch_guide_shown", false);
    }

    public void setTouchGuideShown(boolean shown) {
        put("touch_guide_shown", shown);
    }

    public void setHasDoubleClicked(boolean clicked) {
        put("has_double_clicked", clicked);
    }

    public void setHasDragged(boolean dragged) {
        put("has_dragged", dragged);
    }

    public void setShowFollowTip(boolean show) {
        put("show_follow_tip", show);
    }

    public void setSubscribeChanged(boolean changed) {
        put("subscribe_changed", changed);
    }

    public int getPlayCount() {
        return prefs.getInt("play_count", 0);
    }

    public void setPlayCount(int count) {
        put("play_count", count);
    }

    public int getSavedPage() {
        return prefs.getInt("saved_page", 0);
    }

    public void setSavedPage(int page) {
        put("saved_page", page);
    }

    public long getCreateTime() {
        return prefs.getLong("create_time", 0L);
    }

    public void setCreateTime(long time) {
        put("create_time", time);
    }

    public int getSetCount() {
        return prefs.getInt("set_count", 0);
    }

    public int getMaxSetCount() {
        // Defaults to Integer.MAX_VALUE when never set, so a comparison against getSetCount
        // (default 0) finds no limit.
        return prefs.getInt("max_set_count", Integer.MAX_VALUE);
    }

    public void setMaxSetCount(int count) {
        put("max_set_count", count);
    }

    public void setPlayType(int type) {
        put("play_type", type);
    }

    public void setFromType(int type) {
        put("from_type", type);
    }

    public void setVideoPath(String path) {
        put("video_path", path);
    }

    public String getVideoPath() {
        return prefs.getString("video_path", "");
    }

    public String getLockVideoPath() {
        return prefs.getString("lock_video_path", "");
    }

    public void setLockVideoPath(String path) {
        put("lock_video_path", path);
    }

    public void setBackupPath(String path) {
        put("backup_path", path);
    }

    public void setFilePath(String path) {
        put("file_path", path);
    }

    public void setPreviewPath(String path) {
        put("preview_path", path);
    }

    public void setWallpaperPath(String path) {
        put("wallpaper_path", path);
    }

    public void setVideoUrl(String url) {
        put("video_url", url);
    }

    public void setSystemWallpaper(String path) {
        put("system_wallpaper", path);
    }

    public void setLiveSource(String source) {
        put("live_source", source);
    }

    public void setLiveVideoId(String id) {
        put("live_video_id", id);
    }
}
