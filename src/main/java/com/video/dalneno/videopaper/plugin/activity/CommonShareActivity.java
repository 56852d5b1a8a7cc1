/*
 * Builds a VideoItem from the intent's share extras and pairs it with an IntentShareDispatcher set
 * to the requested show type. It then shows a ShareDialog over this activity. Dismissing the
 * dialog finishes the activity, so the screen lasts only as long as the dialog.
 */
package com.video.dalneno.videopaper.plugin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalneno.corelib.model.VideoItem;
import com.dalneno.corelib.share.ShareDialog;
import com.dalneno.corelib.share.channel.IntentShareDispatcher;

/**
 * The share screen that the launcher opens (ReflectTool.starShareDialog): it shows the share items
 * for the topic in its extras, sends the chosen one to its app, and closes with the dialog.
 */
public class CommonShareActivity extends Activity {

    public static final String SHOW_TYPE = "SHOW_TYPE";
    public static final String SHARE_TOPIC_DESC = "SHARE_TOPIC_DESC";
    public static final String SHARE_PICURL = "SHARE_PICURL";
    public static final String SHARE_USERNAME = "SHARE_USERNAME";
    public static final String SHARE_TOPIC_ID = "SHARE_TOPIC_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoItem topic = new VideoItem();
        // A missing extra leaves its field null, and nothing here checks these fields before the
        // dialog is built.
        topic.resId = getIntent().getStringExtra(SHARE_TOPIC_ID);
        topic.name = getIntent().getStringExtra(SHARE_TOPIC_DESC);
        topic.imageUrl = getIntent().getStringExtra(SHARE_PICURL);
        IntentShareDispatcher<VideoItem> dispatcher = new IntentShareDispatcher<VideoItem>(this);
        // Without SHOW_TYPE in the intent, the dispatcher gets type 0.
        dispatcher.setType(getIntent().getIntExtra(SHOW_TYPE, 0));
        ShareDialog<VideoItem> dialog = new ShareDialog<VideoItem>(this, topic, dispatcher);
        // Finishing on dismiss stops the activity from staying open with no content once the user
        // picks a channel or cancels.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
