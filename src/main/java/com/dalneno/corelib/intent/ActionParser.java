/*
 * Parses a JSON action string into an ActionData holder of public fields, which ApplyAction and
 * VideoListAction read to pick a handler. Missing keys fall back to optString's empty string or to
 * the given defaults. URL-encoded fields are decoded as UTF-8, and a comma-separated id string
 * becomes a long array. If the JSON itself cannot be parsed, parse returns null.
 */
package com.dalneno.corelib.intent;

import android.text.TextUtils;

import com.dalneno.corelib.config.ConfigConstants;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ActionParser {

    public static class ActionData {
        public String action;
        public String name;
        public int type;
        public String resId;
        public String uri;
        public int index;
        public String identifier;
        public String thumbUri;
        public boolean showToast = false;
        public long[] videoIds;
        public int startVideoIndex = 0;
        public int fromType = 0;
        /**
         * Kept when the JSON has no dataType key, because parse passes the field's current value
         * as the default.
         */
        public int dataType = ConfigConstants.DEFAULT_VIDEO_LIST_TYPE;
        public int pageIndex = 0;
        public boolean isSingleVideo = false;//是否是单个视频
    }

    public static final ActionData parse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            ActionData actionData = new ActionData();
            actionData.action = jsonObject.optString("act");
            actionData.name = jsonObject.optString("name");
            // type and index default to -1 rather than 0 when the key is absent.
            actionData.type = jsonObject.optInt("type", -1);
            actionData.resId = jsonObject.optString("resId");
            actionData.uri = jsonObject.optString("uri");
            actionData.index = jsonObject.optInt("index", -1);
            actionData.identifier = jsonObject.optString("identifier");
            if (!TextUtils.isEmpty(actionData.uri)) {
                try {
                    // A decoding failure is only printed and leaves the raw encoded string in the
                    // field.
                    actionData.uri = URLDecoder.decode(actionData.uri, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            actionData.thumbUri = jsonObject.optString("thumbUri");
            if (!TextUtils.isEmpty(actionData.thumbUri)) {
                try {
                    actionData.thumbUri = URLDecoder.decode(actionData.thumbUri, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(actionData.name)) {
                try {
                    actionData.name = URLDecoder.decode(actionData.name, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            actionData.showToast = jsonObject.optBoolean("showToast", false);
            // comma-separated list of video ids
            String videoIdsStr = jsonObject.optString("videoIds");
            if (!TextUtils.isEmpty(videoIdsStr)) {
                String[] ids = videoIdsStr.split(",");
                long[] videoIds = new long[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    try {
                        // An unparseable id leaves 0 in its slot, so "5,x,7" gives {5, 0, 7}.
                        videoIds[i] = Long.parseLong(ids[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This check matters because split drops trailing empty strings: "," splits into
                // zero parts, and videoIds then stays null.
                if (videoIds.length > 0) {
                    actionData.videoIds = videoIds;
                }
            }

            // startVideoIndex, fromType and pageIndex default to 0 when the key is missing.
            actionData.startVideoIndex = jsonObject.optInt("startVideoIndex");
            actionData.fromType = jsonObject.optInt("fromType");
            actionData.dataType = jsonObject.optInt("dataType", actionData.dataType);
            actionData.pageIndex = jsonObject.optInt("pageIndex");
            actionData.isSingleVideo = jsonObject.optBoolean("isSingleVideo", false);
            return actionData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
