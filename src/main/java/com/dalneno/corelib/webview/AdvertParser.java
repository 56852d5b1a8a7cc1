package com.dalneno.corelib.webview;

import com.solvelia.ad.AdvertHelper;
import com.solvelia.ad.AdvertSDKManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Reads the ads the host hands the pages: a JSON array of ad objects. */
public class AdvertParser {

    /** The ads of the array; an empty list for none or for text that is not an array. */
    public static List<AdvertSDKManager.AdvertInfo> parse(String adsContent) {
        List<AdvertSDKManager.AdvertInfo> adverts = new ArrayList<>();
        if (adsContent == null || adsContent.isEmpty()) {
            return adverts;
        }
        try {
            // Text that is not a JSON array throws here and yields the empty list.
            JSONArray array = new JSONArray(adsContent);
            for (int i = 0; i < array.length(); i++) {
                // Each object goes back to text for AdvertHelper, and null results are skipped.
                AdvertSDKManager.AdvertInfo advert = AdvertHelper.parseAdvertInfo(array.getJSONObject(i).toString());
                if (advert != null) adverts.add(advert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adverts;
    }
}
