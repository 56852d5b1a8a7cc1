package com.video.felink.videopaper.plugin.activity;

/**
 * The app's vertical detail screen: the same player for the given video ids. A page that opens
 * another detail screen sets disablePauseNotify first, so that this one, paused under it, keeps
 * its player as it is; the flag serves that one pause.
 */
public class AppVideoDetailVerticalActivity extends VideoListActivity {

    /**
     * Static, so it is shared by every instance and stays set until one of them consumes it.
     */
    public static boolean disablePauseNotify = false;

    @Override
    protected void notifyPlayer(int what, int arg1, int arg2, Object obj) {
        // Only the pause message is swallowed. Other messages pass even while the flag is set.
        if (what == com.video.dalneno.videopaper.plugin.reflect.PluginHandlerInterface.MSG_ACTIVITY_PAUSE && disablePauseNotify) {
            disablePauseNotify = false;
            return;
        }
        super.notifyPlayer(what, arg1, arg2, obj);
    }
}
