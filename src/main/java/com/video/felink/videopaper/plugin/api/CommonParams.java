/*
 * Fills a request parameter map with app, device and session fields plus a signature. The device
 * values are computed once and cached in static fields, then reused by every later call. The
 * session id and screen size are read fresh on each call. addSessionParams reads only the session
 * id and leaves signing to RequestSigner.
 */
package com.video.felink.videopaper.plugin.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.net.RequestSigner;
import com.dalneno.corelib.net.base.StatusHelper;
import com.dalneno.corelib.util.ChannelUtils;
import com.dalneno.corelib.util.DesUtils;
import com.dalneno.corelib.util.DeviceUtils;
import com.dalneno.corelib.util.HashUtils;
import com.dalneno.corelib.util.ScreenUtil;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import java.net.URLEncoder;
import java.util.HashMap;

public class CommonParams {

    /**
     * These caches start null and are filled lazily by addCommonParams. Once set they are never
     * recomputed while the process lives, so a changed value is only picked up after a restart.
     */
    public static String cuid;
    public static String imei;
    public static String imsi;
    public static String supPhone;
    public static String deviceId;
    public static String divideVersion;

    public static final String protocolVersion = DeviceUtils.urlEncode("3.0");


    public static void addCommonParams(HashMap<String, String> paramsMap, String systemId) {
        Context context = AppContextHolder.getApplicationContext();
        // A null map returns before anything is computed. A null systemId becomes empty and so
        // adds nothing to the signed string.
        if (paramsMap == null) return;
        if (systemId == null) systemId = "";

        try {
            if (divideVersion == null) {
                divideVersion = DeviceUtils.urlEncode(DeviceUtils.getAppVersionName(context));
            }
            if (supPhone == null) {
                // Model, OS version, IMEI and IMSI are each URL-encoded, then DES-encrypted to hex
                // with the same key pair before being put in the map.
                supPhone = DesUtils.encryptEcbHex(DesUtils.KEY_ALT_A, DesUtils.KEY_ALT_B, DeviceUtils.urlEncode(DeviceUtils.getModel()).getBytes());
            }
            if (deviceId == null) {
                deviceId = DesUtils.encryptEcbHex(DesUtils.KEY_ALT_A, DesUtils.KEY_ALT_B, DeviceUtils.urlEncode(DeviceUtils.getOsVersion()).getBytes());
            }
            if (imei == null) {
                imei = DesUtils.encryptEcbHex(DesUtils.KEY_ALT_A, DesUtils.KEY_ALT_B, DeviceUtils.urlEncode(DeviceUtils.getImei(context)).getBytes());
            }
            if (imsi == null) {
                imsi = DesUtils.encryptEcbHex(DesUtils.KEY_ALT_A, DesUtils.KEY_ALT_B, DeviceUtils.urlEncode(DeviceUtils.getImsi(context)).getBytes());
            }
            if (cuid == null) {
                cuid = URLEncoder.encode(DeviceUtils.getAltDeviceId(context), "UTF-8");
            }
            // An empty cuid is replaced by a fixed fallback, so CUID and the signature do not
            // carry an empty value.
            cuid = TextUtils.isEmpty(cuid) ? "123456789" : cuid;
            paramsMap.put("PID", AppConfig.appId + "");
            paramsMap.put("", "4");
            paramsMap.put("DivideVersion", divideVersion);
            paramsMap.put("SupPhone", supPhone);
            paramsMap.put("", deviceId);
            paramsMap.put("IMEI", imei);
            paramsMap.put("IMSI", imsi);

            String mSessionId = SessionHelper.getSessionId();
            if (mSessionId == null) mSessionId = "";

            paramsMap.put("SessionId", mSessionId);
            paramsMap.put("CUID", cuid);
            paramsMap.put("ProtocolVersion", protocolVersion);

            int[] size = ScreenUtil.getScreenSize();
            // Width and height are joined with no separator, so 1080 and 1920 give "10801920". The
            // same string goes into both the map and the signature.
            String resolution = size[0] + "" + size[1];
            paramsMap.put("Resolution", resolution);

            // The signed string concatenates app id, the literal 4, the cached device values,
            // session id, cuid, resolution, protocol version and systemId in that order.
            // ChannelID, Language, EncryptType and EnableStatus are put after it and are not part
            // of it.
            String sign = HashUtils.md5Twice(AppConfig.appId + "" + 4 + divideVersion
                    + supPhone + deviceId + imei + imsi + mSessionId + cuid + resolution + protocolVersion + systemId + "");
            paramsMap.put("Sign", sign);
            paramsMap.put("ChannelID", ChannelUtils.getChannel(context));
            paramsMap.put("Language", "");

            paramsMap.put("EncryptType", "100");

            paramsMap.put("EnableStatus", StatusHelper.getEnableStatus(context));

        } catch (Exception e) {
            // Any exception stops filling at that point, leaves the map partly filled, and is only
            // printed.
            e.printStackTrace();
        }
    }


    public static void addSessionParams(HashMap<String, String> paramsMap, String systemId) {

        String mSessionId = SessionHelper.getSessionId();
        if (mSessionId == null) mSessionId = "";

        RequestSigner.sign(paramsMap, systemId, mSessionId);
    }


}
