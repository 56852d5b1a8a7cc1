/*
 * Loads one page of locally stored videos for the detail list, or returns an empty response when
 * requestParams asks to skip loading. With no requestParams it loads with filter type 0.
 */
package com.video.felink.videopaper.plugin.adapter;

import android.content.Context;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.videopaper.activity.adapter.BaseVideoDetailAdapter;
import com.video.felink.videopaper.plugin.api.ThemeApi;

public class PluginVideoDetailAdapter extends BaseVideoDetailAdapter {


    public PluginVideoDetailAdapter(Context context, int isLocal) {
        super(context, isLocal);
    }

    @Override
    public ServerResponse<DownloadTask> createLoader() {
        ServerResponse<DownloadTask> taskList = null;
        if (requestParams == null || !requestParams.skipLoad) {
            taskList = ThemeApi.getLocalVideoList(page, pageSize, 0, requestParams == null ? 0 : requestParams.filterType, 1);
        } else {
            // An empty response object is returned rather than null, so callers always get a
            // non-null result on the skip path.
            taskList = new ServerResponse<DownloadTask>();
        }
        return taskList;
    }

    @Override
    public int getAdvertPosition() {
        return 307;
    }
}
