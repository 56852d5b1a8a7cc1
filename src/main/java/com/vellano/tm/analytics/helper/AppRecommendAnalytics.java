/*
 * Sends app-distribution statistics as a signed request with a JSON body, and hands failed reports
 * to the local database. The three-argument submitAppDistributionEvent stamps the current time and
 * tries the six-argument version with sp 1031 and sourceId 0. If that fails, it stores the SQL
 * insert built by DBUtil with the same values. The six-argument version builds the body, gets
 * query parameters from addGlobalRequestValue and returns whether HttpSender reports success.
 * initBaseValue reads the device fields once into static fields, and later calls reuse them.
 */
package com.vellano.tm.analytics.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.vellano.tm.analytics.data.DataBase;
import com.dalneno.domain.DomainHelper;
import com.dalneno.net.request.ApiResult;
import com.dalneno.net.request.HttpSender;
import com.dalneno.util.DeviceInfo;
import com.dalneno.util.SdkConfig;
import com.dalneno.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AppRecommendAnalytics
{

	private final static String DOMAIN = DomainHelper.getDomain();
	/**
	 * Built once when the class loads, so a later change to the domain does not reach this URL.
	 */
	private final static String UPLOAD_APP_DISTRIBUTION_SP_URL = "http://stats." + DOMAIN + "/action.ashx/distributeaction/5002";

	private static final String MT = "4";
	private static final String REQUEST_KEY = "YOUR_REQUEST_KEY";
	private static final String ProtocolVersion = "3.0";
	private static String DivideVersion;
	private static String SupPhone;
	private static String SupFirm;
	private static String IMEI;
	private static String IMSI;
	private static String CUID;

	/**
	 * 当前时间 (yyyy-MM-dd HH:mm:ss)
	 */
	public static String getStringDate()
	{
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(currentTime);
	}

	public static boolean submitAppDistributionEvent(Context context, int statType, String pkgName)
	{
		// The time is taken once, so the sent record and any stored copy carry the same time.
		String optTime = getStringDate();
		boolean isSuccess = submitAppDistributionEvent(context, 1031, statType, 0, pkgName, optTime);
		if (!isSuccess)
		{
			// 上报失败时存入数据库
			DataBase.getInstance(context).execSQL(DBUtil.getInsertAppRecommendEventSql(1031, statType, 0, pkgName, optTime));
		}
		return isSuccess;
	}

	/**
	 * Returns false without sending when there is no network or pkgName is empty. JSON or network
	 * exceptions are also caught and return false. In each case the three-argument caller stores
	 * the event.
	 */
	public static boolean submitAppDistributionEvent(Context context, int sp, int statType, int sourceId, String pkgName, String optTime)
	{
		try
		{
			if (!DeviceInfo.isNetworkAvailable(context))
				return false;
			if (TextUtils.isEmpty(pkgName))
				return false;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("SP", sp);
			jsonObject.put("Indentifier", pkgName);
			jsonObject.put("StatType", statType);
			jsonObject.put("SourceID", sourceId);
			jsonObject.put("ChannelId", SdkConfig.getChannelId(context));
			jsonObject.put("RealOpTime", optTime);
			String body = jsonObject.toString();
			HashMap<String, String> params = new HashMap<String, String>();
			// The signature covers this exact body string, so the body must not change after this
			// call.
			addGlobalRequestValue(params, context, body);
			HttpSender.ApiRequest request = new HttpSender.ApiRequest.Builder().setUrl(UPLOAD_APP_DISTRIBUTION_SP_URL).setParams(params)
					.setBody(body).build();
			ApiResult result = HttpSender.execute(request);
			boolean b = result.isSuccess();
			if (b)
			{
				Log.e("submitAppDisEvent", "pid:" + SdkConfig.getPid(context) + " imei:" + IMEI + " cuid:" + CUID + "  " + body);
			}
			else
			{
				Log.e("submitAppDisEvent", "errrrr");
			}

			return b;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each field is filled only while it is null, so the first successful call fixes these values
	 * for the process. If an encode throws, the remaining fields stay null, and the next call
	 * tries them again.
	 */
	private static void initBaseValue(Context context) throws UnsupportedEncodingException
	{
		if (SupPhone == null)
		{
			SupPhone = SdkConfig.urlEncode(Build.MODEL);
		}
		if (SupFirm == null)
		{
			SupFirm = SdkConfig.urlEncode(Build.VERSION.RELEASE);
		}
		if (IMEI == null)
		{
			IMEI = SdkConfig.urlEncode(DeviceInfo.getImei(context));
		}
		if (IMSI == null)
		{
			IMSI = SdkConfig.urlEncode(DeviceInfo.getImsi(context));
		}
		if (CUID == null)
		{
			CUID = URLEncoder.encode(DeviceInfo.getFallbackId(context), "UTF-8");
		}
	}

	/**
	 * Returns without change when params is null. A null body is signed as an empty string. If
	 * initBaseValue throws, the catch leaves params empty, with no Sign.
	 */
	private static void addGlobalRequestValue(HashMap<String, String> params, Context context, String body)
	{
		if (params == null)
			return;
		try
		{

			if (body == null)
			{
				body = "";
			}
			initBaseValue(context);
			int pid = SdkConfig.getPid(context);
			params.put("PID", "" + pid);
			params.put("MT", MT);
			params.put("DivideVersion", SdkConfig.getDeviceVersionOrDefault(context));
			params.put("SupPhone", SupPhone);
			params.put("SupFirm", SupFirm);
			params.put("IMEI", IMEI);
			params.put("IMSI", IMSI);
			// SessionId is sent empty and is not part of the signed string.
			params.put("SessionId", "");
			params.put("CUID", CUID);
			params.put("ProtocolVersion", ProtocolVersion);
			// 签名: 各参数、请求体与密钥依次拼接
			String builder = "" + pid + MT + SdkConfig.getDeviceVersionOrDefault(context) + SupPhone + SupFirm + IMEI + IMSI + CUID + ProtocolVersion
					+ body + REQUEST_KEY;
			// Example: pid 12 and MT "4" make the signed string begin "124", followed by the other
			// values in the order of the concatenation above.
			params.put("Sign", SignUtils.sign(builder));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
};
