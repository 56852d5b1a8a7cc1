/*
 * Starts screens of the app: the home screen through AppBridge, and one video's page through an
 * ACTION_VIEW intent on the plug-in's scheme.
 */
package com.dalneno.corelib.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalneno.corelib.bridge.AppBridge;
import com.dalneno.videopaper.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PageNavigator {

    public static void openHome(Context context) {
        AppBridge.startMain(context);
    }

    /** Opens the video page of one video through the plug-in's scheme. */
    public static void openDetail(Context context, String videoId, boolean hideVideo) {
        try {
            JSONObject json = new JSONObject().put("act", "intent.video.list").put("videoIds", videoId);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.action_scheme) + "://" + json));
            // Needed because the context may not be an Activity, and starting an activity from any
            // other context fails without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            // Only logs the exception, so no page opens.
            e.printStackTrace();
        }
    }
}
