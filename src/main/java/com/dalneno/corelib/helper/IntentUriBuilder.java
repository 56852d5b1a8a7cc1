package com.dalneno.corelib.helper;

import android.content.Context;
import android.net.Uri;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.videopaper.sdk.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造Intent使用的Uri
 */

public class IntentUriBuilder {

    /**
     * @param context  context
     * @param fromType fromTabType
     * @return Uri
     */
    public static Uri buildVideoListUri(Context context, int fromType) {
        JSONObject json = new JSONObject();
        try {
            json.put("act", "intent.video.list");
            json.put("fromType", fromType);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null on JSON failure; callers must handle a null Uri.
            return null;
        }
        // The JSON text is put after the scheme as is, without encoding.
        return Uri.parse(context.getResources()
                .getString(R.string.action_scheme) + "://" + json.toString());
    }


    /**
     * 锁屏中应用视频壁纸的Uri
     *
     * @param context      Context
     * @param fromType     来源类型
     * @param downloadTask 基础数据
     * @param uri          video播放地址
     */
    public static Uri buildLockUri(Context context, int fromType, DownloadTask
            downloadTask, String uri) {
        JSONObject json = new JSONObject();
        try {
            json.put("fromType", fromType);
            json.put("act", "action.apply.lock");
            json.put("name", URLEncoder.encode(downloadTask.title));
            json.put("resId", downloadTask.resId);
            // Name, uri and thumbUri are URL-encoded so their own separators survive inside the
            // outer Uri; readers must decode them.
            json.put("uri", URLEncoder.encode(uri));
            json.put("identifier", downloadTask.identifier);
            json.put("thumbUri", URLEncoder.encode(downloadTask.thumbUrl));
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null on JSON failure; callers must handle a null Uri.
            return null;
        }

        return Uri.parse(context.getResources()
                .getString(R.string.action_scheme_lock) + "://" + json.toString());
    }
}
