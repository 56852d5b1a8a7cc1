/*
 * Turns ad JSON from the server into AdvertInfo objects and back, and sends ad statistics to
 * endpoints built from a domain suffix that is resolved once when the class loads. parseAdvertInfo
 * reads a few top-level keys and passes the rest to buildAdvertInfo, which decodes action schemes,
 * a bounds rectangle and video tracking URLs; toJson writes the same keys back out by hand.
 * reportAdEvent and reportVideoEvent go through sendAdStat, which first makes sure a terminal ID
 * is registered and then picks callback URLs by stat type; reportShow and reportDistribution post
 * to a fixed distribution URL. Device fields are static, filled lazily by initDeviceInfo and
 * shared by every request, and each request is signed over its parameter values plus its body.
 */
package com.solvelia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dalneno.domain.DomainHelper;
import com.dalneno.net.request.ApiResult;
import com.dalneno.net.request.HttpSender;
import com.dalneno.util.DeviceInfo;
import com.dalneno.util.SdkConfig;
import com.dalneno.util.SignUtils;
import com.dalneno.net.http.HttpClientHelper;

import java.net.URLEncoder;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertHelper {

    /**
     * Static fields initialize in textual order, so this must stay above the URL constants that
     * concatenate it; moved below them, they would read it while it is still null.
     */
    public static final String domainSuffix = DomainHelper.getDomain();

    private static final String statBaseUrl = "http://stat." + domainSuffix;
    private static final String commonActionUrl = statBaseUrl + "/action/commonaction/7";
    private static final String distributeActionUrl = "http://pandahome." + domainSuffix + "/action.ashx/distributeaction/5002";
    private static final String otherActionUrl = "http://pandahome." + domainSuffix + "/action.ashx/otheraction/9031";

    public static final String adOtherActionUrl = "http://ad." + domainSuffix + "/action.ashx/otheraction/9004";

    private static int maxRetries = 3;
    private static int timeoutMs = 1000;

    /**
     * Null here means not read yet; initDeviceInfo fills each field once, URL-encoded, and every
     * later request in the process reuses it.
     */
    public static String phoneModel;
    public static String osVersion;
    public static String imei;
    public static String imsi;
    public static String deviceUid;
    /**
     * Rewritten by each addTerminalParams call ("10" on Wi-Fi, "30" otherwise), so "0" holds only
     * before the first terminal request.
     */
    public static String netMode = "0";

    /**
     * Any failure, including a checked JSONException that buildAdvertInfo lets escape, ends here
     * and yields null, so callers must handle a null result; missing keys give empty strings or
     * zero instead of failing.
     */
    public static AdvertSDKManager.AdvertInfo parseAdvertInfo(String responseStr) {
        try {
            JSONObject responseJson = new JSONObject(responseStr);
            String imgUrl = responseJson.optString("ImgUrl");
            String action = responseJson.optString("Action");
            String title = responseJson.optString("ShowId");
            String advertId = responseJson.optString("EventId");

            return buildAdvertInfo(responseJson, imgUrl, action, title, advertId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every helper ends its field with a comma except appendEventMapField, so VideoTrackUrl must
     * remain the last field for the closing brace to follow validly; a new field must go above it.
     */
    public static String toJson(AdvertSDKManager.AdvertInfo advertInfo) {
        StringBuilder json = new StringBuilder();
        json.append("{");

        appendIntField(json, "AdId", advertInfo.adId);
        appendStringField(json, "ShowId", advertInfo.showId);
        appendStringField(json, "EventId", advertInfo.advertId);
        appendIntField(json, "SourceID", advertInfo.sourceId);
        appendIntField(json, "Position", advertInfo.position);

        appendStringField(json, "Title", advertInfo.packageName);
        appendStringField(json, "Desc", advertInfo.showContent);
        appendIntField(json, "Height", advertInfo.width);
        appendIntField(json, "Width", advertInfo.height);
        appendIntField(json, "RecommentPosition", advertInfo.recommendPosition);

        appendStringField(json, "AlbumIconUrl", advertInfo.imageUrl);
        appendStringField(json, "TaskId", advertInfo.taskId);
        appendStringField(json, "UserBenefit", advertInfo.userBenefit);
        appendIntField(json, "AdResType", advertInfo.adResType);

        appendStringField(json, "ImgUrl", advertInfo.iconUrl);
        appendStringField(json, "Action", advertInfo.action);
        appendStringField(json, "LinkUrl", advertInfo.linkUrl);

        appendLongField(json, "ShowTime", advertInfo.showTime);
        appendStringField(json, "EndTime", advertInfo.endTime);
        appendIntField(json, "AdType", advertInfo.adType);
        appendStringField(json, "ShowUrl", advertInfo.showUrl);

        appendStringField(json, "ClickUrl", advertInfo.clickUrl);
        appendStringField(json, "TrackUrl", advertInfo.trackUrl);
        appendStringField(json, "PassBack", advertInfo.passBack);
        appendStringField(json, "AdWordLogo", advertInfo.adWordLogo);
        appendStringField(json, "AdSrcLogo", advertInfo.adSrcLogo);
        appendStringField(json, "Opt", advertInfo.opt);

        appendStringField(json, "VideoUrl", advertInfo.videoUrl);
        appendIntField(json, "VideoTimeLength", advertInfo.videoTimeLength);
        appendStringField(json, "VideoShowUrl", advertInfo.videoShowUrl);
        appendStringField(json, "VideoClickUrl", advertInfo.videoClickUrl);
        appendStringField(json, "VideoAction", advertInfo.videoAction);
        appendStringField(json, "DeepLinkUrl", advertInfo.deepLinkUrl);
        appendStringField(json, "DownPkgName", advertInfo.packageName);
        appendEventMapField(json, "VideoTrackUrl", advertInfo.videoTrackUrls);

        json.append("}");
        return json.toString();
    }

    /**
     * Numbers are written bare, without quotes, e.g. 1500 becomes "ShowTime":1500,.
     */
    private static void appendLongField(StringBuilder json, String name, long value) {
        json.append("\"" + name + "\":" + value + ",");
    }

    private static void appendIntField(StringBuilder json, String name, int value) {
        json.append("\"" + name + "\":" + value + ",");
    }

    /**
     * A null value is written as an empty string so the key is always present; JSONObject.quote
     * adds the quotes and escapes the content.
     */
    private static void appendStringField(StringBuilder json, String name, String value) {
        if (value == null) {
            value = "";
        }
        json.append("\"" + name + "\": " + JSONObject.quote(value) + ",");
    }

    /**
     * Null or empty maps become an empty array, and, unlike the other helpers, no trailing comma
     * is written.
     */
    private static void appendEventMapField(StringBuilder json, String name, HashMap<String, String> valuesMap) {
        if (valuesMap == null || valuesMap.size() == 0) {
            json.append("\"" + name + "\": []");
            return;
        }
        int MapCount = 0;
        int MapSize = valuesMap.keySet().size();
        json.append("\"" + name + "\":[");
        // Entries come out in HashMap iteration order, not the server's order.
        for (String key : valuesMap.keySet()) {
            json.append("{\"EventName\": " + JSONObject.quote(key) + ",");
            json.append("\"EventUrl\": " + JSONObject.quote(valuesMap.get(key)) + "}");
            MapCount++;
            // A comma goes only between entries: with two keys, MapCount is 1 after the first (1 <
            // 2, comma) and 2 after the second (no comma).
            if (MapCount < MapSize) {
                json.append(",");
            }
        }
        json.append("]");
    }

    /**
     * SneakyThrows lets checked JSONExceptions from the nested action JSON or the track array
     * escape undeclared; parseAdvertInfo catches them and returns null.
     */
    @NonNull
    @SneakyThrows
    private static AdvertSDKManager.AdvertInfo buildAdvertInfo(JSONObject adObject, String imgUrl, String action, String title, String advertId) {
        AdvertSDKManager.AdvertInfo advertInfo = new AdvertSDKManager.AdvertInfo();
        advertInfo.adId = adObject.optInt("AdId");
        advertInfo.showId = title;
        advertInfo.advertId = advertId;
        advertInfo.sourceId = adObject.optInt("SourceID");
        advertInfo.position = adObject.optInt("Position");

        advertInfo.packageName = adObject.optString("Title");
        advertInfo.showContent = adObject.optString("Desc");

        advertInfo.width = adObject.optInt("Height");
        advertInfo.height = adObject.optInt("Width");
        advertInfo.recommendPosition = adObject.optInt("RecommentPosition");
        advertInfo.imageUrl = adObject.optString("AlbumIconUrl");
        advertInfo.taskId = adObject.optString("TaskId");
        advertInfo.userBenefit = adObject.optString("UserBenefit");
        advertInfo.adResType = adObject.optInt("AdResType");

        advertInfo.iconUrl = imgUrl;
        if (action.startsWith("h5://")) {
            JSONObject actionObj = new JSONObject(action.replace("h5://", ""));

            advertInfo.targetUrl = actionObj.optString("url");
            String data = actionObj.optString("data");
            advertInfo.downloadUrl = new String(Base64.decode(data, Base64.DEFAULT));
        } else if (action.startsWith("jscontextcode://")) {
            JSONObject actionObj = new JSONObject(action.replace("jscontextcode://", ""));

            String js = actionObj.optString("js");
            advertInfo.js = new String(Base64.decode(js, Base64.DEFAULT));
            advertInfo.showAction = actionObj.optString("showAction");
            advertInfo.clickAction = actionObj.optString("clickAction");
            advertInfo.action = adObject.optString("LinkUrl");
        } else {
            advertInfo.action = action;
            advertInfo.linkUrl = adObject.optString("LinkUrl");
        }

        // Read as an int and widened into the long field.
        advertInfo.showTime = adObject.optInt("ShowTime");
        advertInfo.endTime = adObject.optString("EndTime");
        // Expects "left,top,right,bottom" with spaces dropped: " 10, 20,110,220" gives Rect(10,
        // 20, 110, 220). Fewer than four parts or a non-number throws, is caught, and bounds stays
        // unset; extra parts are ignored.
        String actionArea = adObject.optString("ActionArea");
        if (!TextUtils.isEmpty(actionArea)) {
            try {
                actionArea = actionArea.replaceAll(" ", "");
                String[] rectArr = actionArea.split(",");
                Rect rect = new Rect();
                rect.left = Integer.valueOf(rectArr[0]);
                rect.top = Integer.valueOf(rectArr[1]);
                rect.right = Integer.valueOf(rectArr[2]);
                rect.bottom = Integer.valueOf(rectArr[3]);
                advertInfo.bounds = rect;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        advertInfo.adType = adObject.optInt("AdType");
        advertInfo.showUrl = adObject.optString("ShowUrl");

        advertInfo.clickUrl = adObject.optString("ClickUrl");
        advertInfo.trackUrl = adObject.optString("TrackUrl");
        advertInfo.passBack = adObject.optString("PassBack");
        advertInfo.adWordLogo = adObject.optString("AdWordLogo");
        advertInfo.adSrcLogo = adObject.optString("AdSrcLogo");
        advertInfo.opt = adObject.optString("Opt");

        //VideoUrl是视频链接地址
        advertInfo.videoUrl = adObject.optString("VideoUrl");
        //VideoTimeLength是视频时长
        advertInfo.videoTimeLength = adObject.optInt("VideoTimeLength");
        //VideoShowUrl是视频展示链接地址
        advertInfo.videoShowUrl = adObject.optString("VideoShowUrl");
        // Falls back to showUrl so a video show report still has a URL when the server sends none.
        if (TextUtils.isEmpty(advertInfo.videoShowUrl)) {
            advertInfo.videoShowUrl = advertInfo.showUrl;
        }

        //VideoClickUrl是视频点击链接地址
        advertInfo.videoClickUrl = adObject.optString("VideoClickUrl");
        // Same fallback for clicks, to clickUrl.
        if (TextUtils.isEmpty(advertInfo.videoClickUrl)) {
            advertInfo.videoClickUrl = advertInfo.clickUrl;
        }

        //VideoAction是视频跳转地址
        advertInfo.videoAction = adObject.optString("VideoAction");

        //VideoTrackUrl是点击过程中的打点地址
        JSONArray videoTrackUrl = adObject.optJSONArray("VideoTrackUrl");
        // The map stays null when the array is absent or empty. Entries missing either name or URL
        // are dropped, a repeated EventName keeps the later URL, and a non-object element makes
        // getJSONObject throw out to parseAdvertInfo.
        if (videoTrackUrl != null && videoTrackUrl.length() > 0) {
            advertInfo.videoTrackUrls = new HashMap<String, String>();
            for (int i = 0; i < videoTrackUrl.length(); i++) {
                JSONObject extralObject = videoTrackUrl.getJSONObject(i);
                String EventName = extralObject.optString("EventName");
                String EventUrl = extralObject.optString("EventUrl");
                if (!TextUtils.isEmpty(EventName) && !TextUtils.isEmpty(EventUrl)) {
                    advertInfo.videoTrackUrls.put(EventName, EventUrl);
                }
            }
        }
        //DeepLinkUrl是唤端地址
        advertInfo.deepLinkUrl = adObject.optString("DeepLinkUrl");
        //DownPkgName是下载包名
        advertInfo.packageName = adObject.optString("DownPkgName");
        return advertInfo;
    }

    /**
     * Stat type 3: for a video ad it sends the downloadEnd tracking URL, otherwise trackUrl.
     */
    public static void reportAdEvent(final Context context, final AdvertSDKManager.AdvertInfo advertInfo) {
        sendAdStat(context, advertInfo, 3);
    }

    /**
     * Stat type 22 is routed only for ads with a videoUrl; for other ads the non-video branch
     * handles types 1 to 3 only, so nothing is sent.
     */
    public static void reportVideoEvent(final Context context, final AdvertSDKManager.AdvertInfo advertInfo) {
        sendAdStat(context, advertInfo, 22);
    }

    /**
     * Registers the terminal if needed, builds one JSON body, chooses a callback URL string by
     * statType and whether the ad has video, then sends to each URL in it.
     */
    private static void sendAdStat(final Context context, final AdvertSDKManager.AdvertInfo advertInfo, int statType) {
        try {
            // Registration must run before the ID is read; if it failed the ID stays empty and the
            // report is dropped.
            registerTerminal(context);
            String terminalId = SdkConfig.getTerminalId(context);
            if (TextUtils.isEmpty(terminalId)) {
                return;
            }

            JSONObject object = new JSONObject();
            object.put("Position", advertInfo.position);
            object.put("ResID", advertInfo.sourceId);

            // Types 1 and 2 report ResType 1; all others, including the 3 and 22 passed by the
            // callers here, report 2.
            if (statType == 1 || statType == 2) {
                object.put("ResType", 1);
            } else {
                object.put("ResType", 2);
            }
            object.put("Identifier", "");
            object.put("SourceID", advertInfo.sourceId);
            object.put("StatType", statType);
            object.put("PassBack", advertInfo.passBack);
            object.put("Opt", advertInfo.opt);
            object.put("idfa", "");
            object.put("gpid", "");
            object.put("mac", DeviceInfo.getMacAddress(context));

            String aid = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null ID becomes an empty string so the key is always sent.
            if (aid == null) {
                aid = "";
            }
            object.put("aid", aid);

            // The same body is the POST body for every URL and the input of the signature built
            // next, so it must not change after signing.
            final String body = object.toString();
            HashMap<String, String> parameters = new HashMap<>();
            addTerminalParams(parameters, context, body);

            // 拼接上报地址
            String adUrl = null;
            // For video ads, types 1, 2, 21 and 22 use their dedicated URLs when non-empty;
            // otherwise the type is looked up by event name in the tracking map, and unmapped
            // types leave adUrl null.
            if (!TextUtils.isEmpty(advertInfo.videoUrl)) {
                if (statType == 1 && !TextUtils.isEmpty(advertInfo.showUrl)) { //展现
                    adUrl = advertInfo.showUrl;
                } else if (statType == 2 && !TextUtils.isEmpty(advertInfo.clickUrl)) {// 点击(下载)
                    adUrl = advertInfo.clickUrl;
                } else if (statType == 21 && !TextUtils.isEmpty(advertInfo.videoShowUrl)) {
                    adUrl = advertInfo.videoShowUrl;
                } else if (statType == 22 && !TextUtils.isEmpty(advertInfo.videoClickUrl)) {
                    adUrl = advertInfo.videoClickUrl;

                } else if (advertInfo.videoTrackUrls != null) {
                    HashMap<String, String> EventUrlMap = advertInfo.videoTrackUrls;
                    if (statType == 10) {
                        adUrl = EventUrlMap.get("creativeView");
                    } else if (statType == 11) {
                        adUrl = EventUrlMap.get("start");
                    } else if (statType == 12) {
                        adUrl = EventUrlMap.get("firstQuartile");
                    } else if (statType == 13) {
                        adUrl = EventUrlMap.get("midPoint");
                    } else if (statType == 14) {
                        adUrl = EventUrlMap.get("thirdQuartile");
                    } else if (statType == 15) {
                        adUrl = EventUrlMap.get("complete");
                    } else if (statType == 16) {
                        adUrl = EventUrlMap.get("pause");
                    } else if (statType == 17) {
                        adUrl = EventUrlMap.get("resume");
                    } else if (statType == 18) {
                        adUrl = EventUrlMap.get("skip");
                    } else if (statType == 19) {
                        adUrl = EventUrlMap.get("adLdpClick");
                    } else if (statType == 3) {//下载完成 3
                        adUrl = EventUrlMap.get("downloadEnd");
                    } else if (statType == 5) {//安装完成 5
                        adUrl = EventUrlMap.get("installEnd");
                    }
                }

            } else {
                if (statType == 1 && !TextUtils.isEmpty(advertInfo.showUrl)) { //展现
                    adUrl = advertInfo.showUrl;
                } else if (statType == 2 && !TextUtils.isEmpty(advertInfo.clickUrl)) { // 点击(下载)
                    adUrl = advertInfo.clickUrl;
                } else if (statType == 3 && !TextUtils.isEmpty(advertInfo.trackUrl)) {
                    adUrl = advertInfo.trackUrl;
                }
            }
            // No URL for this type means a silent return, not an error.
            if (TextUtils.isEmpty(adUrl)) {
                return;
            }
            // One field may hold several URLs separated by semicolons; empty pieces such as the
            // middle of "a;;b" are skipped.
            String[] adUrls = adUrl.split(";");
            for (String urlItem : adUrls) {
                if (TextUtils.isEmpty(urlItem)) {
                    continue;
                }
                // The prefix check is case-insensitive, and https URLs always get a plain GET
                // regardless of Opt; other URLs get either the signed, encrypted POST or a GET, as
                // isPostCallback decides.
                if (urlItem.toLowerCase().startsWith("https")) {
                    HttpClientHelper.sendGet(context, urlItem);
                } else {
                    if (isPostCallback(advertInfo.opt)) {
                        HttpSender.ApiRequest request = new HttpSender.ApiRequest.Builder()
                                .setUrl(urlItem)
                                .setParams(parameters)
                                .setBody(body)
                                .setEncryptType(1)
                                .build();
                        ApiResult result = HttpSender.execute(request);
                        // A failed POST is only logged, and the loop goes on to the next URL.
                        if (!result.isSuccess()) {
                            Log.e("submitEvent", "err");
                        }
                    } else {
                        HttpSender.fetchBody(context, urlItem);
                    }
                }
            }


        } catch (Exception e) {
            // An exception here abandons any URLs not yet sent.
            e.printStackTrace();
        }
    }

    /**
     * Decides POST versus GET from the JSON passed in: empty input or unparsable JSON gives POST,
     * and only CallBackMethod "Get" or "get" gives GET, so {"CallBackMethod":"GET"} still posts.
     */
    private static boolean isPostCallback(String appName) {
        try {
            if (TextUtils.isEmpty(appName)) {
                return true;
            }

            JSONObject json = new JSONObject(appName);
            String method = json.optString("CallBackMethod");
            return !(method.equals("Get") || method.equals("get"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Stat type 1 on the distribution endpoint.
     */
    public static void reportShow(final Context context, final AdvertSDKManager.AdvertInfo advertInfo, final String trid) {
        sendDistributionStat(context, advertInfo, 1, trid);
    }

    /**
     * Stat type 4 on the distribution endpoint.
     */
    public static void reportDistribution(final Context context, final AdvertSDKManager.AdvertInfo advertInfo, final String trid) {
        sendDistributionStat(context, advertInfo, 4, trid);
    }

    private static void sendDistributionStat(final Context context, final AdvertSDKManager.AdvertInfo advertInfo, int statType, final String trid) {
        try {
            JSONObject object = new JSONObject();
            // SP is the ad position offset by 2100, e.g. position 5 sends 2105.
            object.put("SP", (advertInfo.position + 2100));
            // A null or empty trid is sent as an empty string.
            object.put("Indentifier", TextUtils.isEmpty(trid) ? "" : trid);
            object.put("StatType", statType);
            object.put("ResId", advertInfo.adId);
            object.put("SourceID", advertInfo.sourceId);
            object.put("ChannelId", SdkConfig.getChannelId(context));

            final String body = object.toString();

            HashMap<String, String> parameters = new HashMap<>();
            // These requests are signed with the common PID-based parameters rather than the
            // terminal ones, and no encrypt type is set, unlike sendAdStat's POSTs.
            addCommonParams(parameters, context, body);

            HttpSender.ApiRequest request = new HttpSender.ApiRequest.Builder()
                    .setUrl(distributeActionUrl)
                    .setParams(parameters)
                    .setBody(body)
                    .build();
            ApiResult result = HttpSender.execute(request);
            if (!result.isSuccess()) {
                Log.e("submitAppDisEvent", "errrrr");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while no terminal ID is stored. A successful reply must contain TerminalID, since
     * getString throws otherwise and SneakyThrows passes that to sendAdStat's catch. A failure
     * stores an empty ID, so the next report tries to register again.
     */
    @SneakyThrows
    private static void registerTerminal(Context context) {
        String terminalId = SdkConfig.getTerminalId(context);
        if (TextUtils.isEmpty(terminalId)) {
            String body = buildDeviceInfoJson(context);
            HashMap<String, String> parameters = new HashMap<>();
            addTerminalParams(parameters, context, body);
            HttpSender.ApiRequest request = new HttpSender.ApiRequest.Builder()
                    .setUrl(commonActionUrl)
                    .setParams(parameters)
                    .setBody(body)
                    .setEncryptType(1)
                    .build();
            ApiResult result = HttpSender.execute(request);
            if (result.isSuccess()) {
                String returnBody = result.getBody();
                JSONObject object = new JSONObject(returnBody);
                terminalId = object.getString("TerminalID");
                if (!TextUtils.isEmpty(terminalId)) {
                    SdkConfig.setTerminalId(context, terminalId);
                }
            } else {
                SdkConfig.setTerminalId(context, "");
            }
        }
    }

    /**
     * A null map is ignored. initDeviceInfo runs first so the device fields used in the values and
     * the signature are filled. An exception is swallowed and may leave the map without a Sign
     * entry.
     */
    public static void addCommonParams(HashMap<String, String> parameters, Context context, String body) {
        if (parameters == null) return;
        if (body == null) body = "";

        try {

            initDeviceInfo(context);

            int pid = SdkConfig.getPid(context);
            parameters.put("PID", "" + pid);
            parameters.put("MT", "4");
            parameters.put("DivideVersion", SdkConfig.getDeviceVersionOrDefault(context));
            parameters.put("SupPhone", phoneModel);
            parameters.put("SupFirm", osVersion);
            parameters.put("IMEI", imei);
            parameters.put("IMSI", imsi);
            parameters.put("SessionId", "");
            parameters.put("CUID", deviceUid);
            parameters.put("ProtocolVersion", "3.0");

            // The signed string concatenates the same values put above, in this fixed order, then
            // the body and a fixed suffix; changing any parameter value without changing this
            // string breaks the signature.
            String sign = pid + "4" + SdkConfig.getDeviceVersionOrDefault(context) + phoneModel
                    + osVersion + imei + imsi + deviceUid + "3.0" + body + "COMMON_SIGN_SECRET_PLACEHOLDER";
            parameters.put("Sign", SignUtils.sign(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also used during registration, when the stored terminal ID is still empty: on Wi-Fi with
     * body B the signed string is "10" + "1.1" + "" + B + the fixed suffix.
     */
    public static void addTerminalParams(HashMap<String, String> parameters, Context context, String body) {
        if (parameters == null) return;
        if (body == null) body = "";

        try {
            initDeviceInfo(context);

            // netMode is recomputed on each call and kept in the shared static field.
            if (DeviceInfo.isWifiActive(context)) {
                netMode = "10";
            } else {
                netMode = "30";
            }

            String terminalId = SdkConfig.getTerminalId(context);
            parameters.put("NetMode", netMode);
            parameters.put("ProtocolVersion", "1.1");
            parameters.put("TerminalID", terminalId);

            String sign = netMode
                    + "1.1" + terminalId + body + "TERMINAL_SIGN_SECRET_PLACEHOLDER";
            parameters.put("Sign", SignUtils.sign(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the registration body from the same cached device fields; Platform 4 matches the MT
     * value in addCommonParams. Returns null if anything throws.
     */
    public static String buildDeviceInfoJson(Context context) {
        try {
            initDeviceInfo(context);

            JSONObject object = new JSONObject();
            object.put("SupPhone", phoneModel);
            object.put("SupFirm", osVersion);
            object.put("Platform", 4);
            object.put("Channel", SdkConfig.getChannelId(context));
            object.put("DivideVersion", SdkConfig.getDeviceVersionOrDefault(context));
            object.put("Duid", deviceUid);
            object.put("Pid", SdkConfig.getPid(context));
            object.put("Imsi", imsi);
            object.put("Imei", imei);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each field is read only while null, so a value once set, even an encoded empty one, is never
     * refreshed for the rest of the process. SneakyThrows covers the checked
     * UnsupportedEncodingException that URLEncoder.encode declares.
     */
    @SneakyThrows
    public static void initDeviceInfo(Context context) {
        if (phoneModel == null) {
            phoneModel = SdkConfig.urlEncode(Build.MODEL);
        }

        if (osVersion == null) {
            osVersion = SdkConfig.urlEncode(Build.VERSION.RELEASE);
        }

        if (imei == null) {
            imei = SdkConfig.urlEncode(DeviceInfo.getImei(context));
        }

        if (imsi == null) {
            imsi = SdkConfig.urlEncode(DeviceInfo.getImsi(context));
        }

        if (deviceUid == null) {
            deviceUid = URLEncoder.encode(DeviceInfo.getFallbackId(context), "UTF-8");
        }
    }
}
