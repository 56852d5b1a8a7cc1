package com.video.felink.videopaper.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalneno.videopaper.activity.msg.HostFinishListener;
import com.dalneno.videopaper.activity.msg.MessageView;
import com.video.dalneno.videopaper.plugin.reflect.PluginHandlerInterface;

/**
 * The base of the screens that show the player for a list of video ids: it reads the ids and
 * positions that VideoListAction puts in the intent, hands the activity's lifecycle to the
 * player's handler once the player is shown (setData), and finishes when the player asks.
 */
public class BaseVideoListActivity extends Activity implements HostFinishListener {

    protected MessageView messageView;
    protected int fromType;
    protected long[] videoIds;
    protected int startVideoIndex;
    protected int pageIndex;
    protected boolean isSingleVideo;
    private Handler pluginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras give 0 or false, and VIDEO_IDS gives null, so later code must allow a
        // null id array.
        fromType = intent.getIntExtra("VIDEO_FROM_TYPE", 0);
        videoIds = intent.getLongArrayExtra("VIDEO_IDS");
        startVideoIndex = intent.getIntExtra("VIDEO_START_INDEX", 0);
        pageIndex = intent.getIntExtra("INTENT_TAG_FROM_TYPE_PAGE_INDEX", 0);
        isSingleVideo = intent.getBooleanExtra("VIDEO_SINGLE", false);
    }

    /** The player is shown: from now on the activity's lifecycle goes to its handler. */
    protected void setData() {
        // messageView must be set before this call. Until setData runs, pluginHandler stays null
        // and lifecycle messages are dropped, not queued.
        pluginHandler = messageView.pluginHandler;
    }

    protected void notifyPlayer(int what, int arg1, int arg2, Object obj) {
        if (pluginHandler != null) {
            pluginHandler.sendMessage(Message.obtain(pluginHandler, what, arg1, arg2, obj));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyPlayer(PluginHandlerInterface.MSG_ACTIVITY_RESUME, 0, 0, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyPlayer(PluginHandlerInterface.MSG_ACTIVITY_PAUSE, 0, 0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyPlayer(PluginHandlerInterface.MSG_ACTIVITY_DESTROY, 0, 0, null);
    }

    @Override
    public void onBackPressed() {
        // Before the player is shown, back works as usual. After that, only the player hears it,
        // and the activity closes when the player calls doHostFinish.
        if (pluginHandler == null) {
            super.onBackPressed();
        } else {
            notifyPlayer(PluginHandlerInterface.MSG_ACTIVITY_BACK_PRESS, 0, 0, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode goes in arg1 and requestCode in arg2, the reverse of the parameter order.
        notifyPlayer(PluginHandlerInterface.MSG_ACTIVITY_RESULT, resultCode, requestCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyPlayer(PluginHandlerInterface.MSG_ACTIVITY_NEW_INTENT, 0, 0, intent);
    }

    @Override
    public void doHostFinish(boolean result) {
        // The result flag does not matter; any finish request closes the screen.
        finish();
    }
}
