package com.dalneno.corelib.ad;

import android.content.Context;

import com.dalneno.net.request.ApiResult;
import com.dalneno.net.request.HttpSender;
import com.solvelia.ad.AdvertHelper;
import com.solvelia.ad.AdvertSDKManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** Asks the ad service for the ad of a list position; call it off the main thread. */
public class AdvertManager {

    /**
     * Built once; the context of the first getInstance call is the one kept, and later contexts
     * are ignored.
     */
    private static AdvertManager instance;
    private final Context context;

    private AdvertManager(Context context) {
        // Holds the application context, so an Activity passed in is not kept alive by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdvertManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertManager(context);
        }
        return instance;
    }

    /** The first ad the service has for the position, or null when it has none. */
    public AdvertSDKManager.AdvertInfo getAdvert(int position) {
        try {
            // The same body string is sent and handed to addCommonParams, so the two must stay the
            // same.
            String body = new JSONObject().put("Position", position).toString();
            HashMap<String, String> params = new HashMap<>();
            AdvertHelper.addCommonParams(params, context, body);
            // Blocks until the call returns.
            ApiResult result = HttpSender.execute(new HttpSender.ApiRequest.Builder()
                    .setUrl(AdvertHelper.adOtherActionUrl).setParams(params).setBody(body).build());
            if (!result.isSuccess()) {
                return null;
            }
            // Any exception, including a body that isn't JSON, is caught below and gives null.
            JSONArray ads = new JSONObject(result.getBody()).optJSONArray("AdList");
            // Only the first entry of AdList is used; a missing or empty list gives null.
            return ads == null || ads.length() == 0 ? null : AdvertHelper.parseAdvertInfo(ads.getJSONObject(0).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
