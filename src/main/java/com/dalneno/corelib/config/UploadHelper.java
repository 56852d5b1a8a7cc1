/*
 * Serializes stored operation records into a JSON body, signs it with network, protocol and
 * terminal values, and posts it through HttpSender. upload turns each ContentValues row into a
 * JSON object via toJson and wraps them under "items". It then lets addSignParams fill the URL
 * parameters, including an MD5 digest over the body, and maps the response code into an
 * UploadResult status. The static protocolVersion feeds both the signature and the encrypt flag,
 * so changing it changes both together.
 */
package com.dalneno.corelib.config;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.HashUtils;
import com.dalneno.net.request.ApiResult;
import com.dalneno.net.request.HttpSender;
import com.dalneno.util.SdkConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UploadHelper {
	public static String protocolVersion = "1.1";

	/**
	 * 统计行为上传接口
	 */
	public static UploadResult upload(Context c, String clientId,
			List<ContentValues> list) {
		UploadResult result = new UploadResult();
		// An empty client id or a null list yields status -1 without any request, and
		// UserOpManager deletes the batch on -1.
		if (TextUtils.isEmpty(clientId) || list == null) {
			result.status = -1;
			return result;
		}
		try {
			JSONArray pms = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				pms.put(toJson(list.get(i), c));
			}
			JSONObject js = new JSONObject();
			js.put("items", pms);
			String content = js.toString();
			HashMap<String, String> urlParams = new HashMap<String, String>();
			// The signature covers this exact body string, so content must not be rebuilt or
			// altered after this call.
			addSignParams(urlParams, c.getApplicationContext(), content, clientId);
			HttpSender.ApiRequest request = new HttpSender.ApiRequest.Builder()
					.setUrl("http://stats.example/action/commonaction/6")
					.setParams(urlParams).setBody(content)
					.setEncryptType(getProtocolFlag()).build();
			ApiResult px = HttpSender.execute(request);
			// Code 0 gives status 1. Any other code, or a null result, gives status 0, keeping the
			// body when present so parseConfig can still read it.
			if (px != null && px.getCode() == 0) {
				result.message = px.getBody();
				result.status = 1;
			} else {
				if (px != null)
					result.message = px.getBody();
				result.status = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON build failure reports -1, the same as invalid input.
			result.status = -1;
			return result;
		}
		return result;
	}

	/**
	 * Maps one database row to the upload keys; the server keys differ from the column names, e.g.
	 * duration goes to Pageid and theme_type to Positionid. Numeric fields are unboxed from
	 * getAsLong/getAsInteger, so a row lacking one of these keys throws NullPointerException
	 * rather than JSONException.
	 */
	private static JSONObject toJson(ContentValues value, Context c) {
		String functionlabel1 = value.getAsString("detail_op");
		long duration = value.getAsLong("duration");
		String sessionid = value.getAsString("last_op");
		int reportState = value.getAsInteger("report_state");
		String phone = value.getAsString("phone");
		int sdkInt = value.getAsInteger("android_sdk");
		String os = value.getAsString("phone_os");
		String appversion = value.getAsString("version");
		int timezone = value.getAsInteger("default_home");
		long operatetime = value.getAsLong("send_time");
		int type = value.getAsInteger("theme_type");
		try {
			JSONObject result = new JSONObject();
			result.put("Functionlabel1", functionlabel1);
			result.put("Functionlabel2", phone);
			result.put("Pageid", duration);
			result.put("Positionid", type);
			result.put("UIDtype", 1);
			result.put("Resourcetype", 25);
			result.put("Sessionid", sessionid);
			result.put("UID", reportState);
			result.put("Functiontype", sdkInt);
			result.put("Province", os);
			result.put("Appversion", appversion);
			result.put("Timezone", timezone);
			// send_time is stored in milliseconds; normalizeTime converts it to seconds and clamps
			// it.
			result.put("Operatetime", normalizeTime(operatetime));
			result.put("Netmode ", getNetMode(c));
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 添加摘要信息
	 */
	public static void addSignParams(HashMap<String, String> params,
			Context context, String content, String appKey) {
		// A null map makes this a no-op; a null body is signed as an empty string.
		if (params == null) {
			return;
		}
		if (content == null) {
			content = "";
		}
		String networkType;
		try {
			// Wi-Fi is reported as 10 and any other state as 30; unlike getNetMode there is no
			// separate no-network value.
			if (AndroidVersion.isWifi(context)) {
				networkType = "10";
			} else {
				networkType = "30";
			}
			String clientId = SdkConfig.getTerminalId(context);
			params.put("NetMode", networkType);
			params.put("ProtocolVersion", protocolVersion);
			params.put("TerminalID", clientId);
			// Sign is md5Twice over network type, protocol version, terminal id, body and a fixed
			// suffix, concatenated in that order; the digest changes if any part or the order
			// changes.
			params.put(
					"Sign",
					HashUtils.md5Twice(networkType + protocolVersion + clientId
							+ content + "SIGN_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			// On any exception params may be left partly filled, and upload still sends the
			// request.
			e.printStackTrace();
		}

	}

	/**
	 * Example: 1500000000123 ms becomes 1500000000 s, which lies inside the range and is returned;
	 * 0 or a far-future value returns startTime instead. Both bounds are exclusive.
	 */
	private static long normalizeTime(long time) {
		time = time / 1000;
		// 时间小于2015/10/27 00:00:00或者大于2030/01/01 00:00:00认为时间不正常
		long startTime = 1445875200;
		long endTime = 1893427200;
		if (time > startTime && time < endTime) {
			return time;
		}
		return startTime;
	}

	/**
	 * Returns 5 when no network is available, 10 on Wi-Fi, otherwise 30.
	 */
	private static int getNetMode(Context context) {
		int networkType = 30;
		if (AndroidVersion.isNetworkAvailable(context)) {
			if (AndroidVersion.isWifi(context)) {
				networkType = 10;
			}
		} else {
			networkType = 5;
		}
		return networkType;
	}

	/**
	 * Only protocol "1.0" selects flag 0; every other version gives 1.
	 */
	private static int getProtocolFlag() {
		if (protocolVersion.equals("1.0")) {
			return 0;
		}
		return 1;
	}

	/**
	 * message stays null when no response body was read.
	 */
	public static class UploadResult {
		/** 上传状态: 1=成功,0=失败,-1=异常 */
		int status;
		/** 服务器返回的消息 */
		String message;
	}

}
