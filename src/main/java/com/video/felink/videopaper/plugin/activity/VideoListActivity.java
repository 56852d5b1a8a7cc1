/*
 * List screen that asks ViewReflectTool for a player list view built from the inherited list
 * fields, makes it the content view and fills it with setData. If no view comes back, it shows an
 * "unavailable" toast and closes.
 */
package com.video.felink.videopaper.plugin.activity;

import android.os.Bundle;

import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.activity.msg.HostMessageHandler;
import com.dalneno.videopaper.sdk.R;
import com.video.dalneno.videopaper.plugin.reflect.ViewReflectTool;

public class VideoListActivity extends BaseVideoListActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView =  ViewReflectTool.getInstance().getVideoPlayerListView(this,fromType,videoIds,null,null,startVideoIndex,pageIndex,new HostMessageHandler(this),isSingleVideo);

        // Both the wrapper and its resultView must be non-null. setData is only called once the
        // view is set as content.
        if(messageView == null || messageView.resultView == null){
            SystemUtil.showToast(this, R.string.video_detail_unavailable);
            finish();
        }else {
            setContentView(messageView.resultView);
            setData();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
