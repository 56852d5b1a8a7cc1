/*
 * Uploads batches of network-request measurements (ApmMonitor.EventRecord) to a reporting endpoint
 * as a signed JSON array, and falls back to a local events table when there is no network or the
 * send fails. uploadEvents builds the JSON, leaving out records with error code 302 and any empty,
 * "null" or -1 field, while fillParams adds device parameters and a signature over that same body.
 * postPendingEvents drains the table in batches of at most 20 of the oldest rows, re-sends them
 * through uploadEvents and then deletes exactly those rows, relying on uploadEvents to insert them
 * again if the upload fails. The static device fields are filled lazily on first use and then
 * reused by every later upload.
 */
package com.dalneno.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalneno.domain.DomainHelper;
import com.dalneno.apm.db.EventDatabase;
import com.dalneno.net.request.HttpSender;
import com.dalneno.util.DeviceInfo;
import com.dalneno.util.SdkConfig;
import com.dalneno.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Built when the class is initialized, so DomainHelper.getDomain is resolved once, on first
     * use of this class, and a later domain change does not reach this URL.
     */
    private static final String reportUrl = ("http://apmweb." + DomainHelper.getDomain() + "/action/network/1");

    /**
     * These device fields start null and are set and URL-encoded by initDeviceInfo the first time
     * fillParams runs; supPhone and cuid are sent as request parameters and also go into the
     * signature.
     */
    public static String supPhone;
    public static String osVersion;
    public static String operator;
    public static String deviceId;
    public static String cuid;
    public static String defaultCode = "0";
    /**
     * Passed as the encryption key of every upload request; it stays empty until some caller
     * assigns it.
     */
    public static String token = "";

    public static void saveRequestTime(Context context, long newTime) {

        SharedPreferences pref = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);

        // commit writes synchronously, so the new time is on disk when this method returns.
        pref.edit().putLong("pref_request_time", newTime).commit();
    }

    private static boolean debug = true;

    /**
     * Returns true when the server accepts the batch, or when no record is left after filtering.
     * Otherwise it returns false and every record in events, including the skipped 302 ones, is
     * written to the events table.
     */
    public static boolean uploadEvents(Context context, ArrayList<ApmMonitor.EventRecord> events) {
        boolean ok = false;

        // Without a network the batch goes straight to the table and no request is made.
        if (!DeviceInfo.isNetworkAvailable(context)) {
            cacheEvents(context, events);
            ok = false;
            return ok;

        }

        String body = "";

        try {
            JSONArray jsonArray = new JSONArray();
            for (ApmMonitor.EventRecord rec : events) {

                // Records with error code 302 are never sent. If every record is a 302, the array
                // stays empty, the method returns true and the finally block does not cache them,
                // so they are dropped.
                if (rec.errCode == 302) {
                    continue;
                }

                JSONObject record = new JSONObject();

                // The helpers add a key only when its value is present, so the server receives
                // only the fields that were actually measured.
                addStringField(record, "", Build.VERSION.RELEASE);
                addStringField(record, "Proxy", rec.proxy);
                addStringField(record, "Host", rec.host);
                addStringField(record, "Path", rec.path);
                addStringField(record, "ServerIP", rec.serverIp);
                addStringField(record, "ClientIP", rec.clientIp);
                addIntField(record, "NetMode", rec.netMode);
                addIntField(record, "PingState", rec.pingState);
                addIntField(record, "ConnectInterval", rec.connectTime);
                addIntField(record, "TransInterval", rec.transTime);
                addIntField(record, "ErrorCode", rec.errCode);
                addLongField(record, "RequestLength", rec.requestLength);
                addLongField(record, "ResponseLength", rec.responseLength);
                addStringField(record, "DivideVersion", rec.divideVersion);
                addLongField(record, "RequestTime", rec.requestTime);
                addStringField(record, "CountryCode", rec.countryCode);
                addStringField(record, "ResultCode", rec.resultCode);
                jsonArray.put(record);

                if (debug) {
                    Log.e("", record.toString());
                }

            }

            // An empty batch counts as success, which lets postPendingEvents delete the rows it
            // read.
            if (jsonArray.length() == 0) {
                ok = true;
                return ok;
            }

            body = jsonArray.toString();

            // The signature is computed over this exact body string, so the body must not change
            // between fillParams and the send.
            HashMap<String, String> params = new HashMap<String, String>();
            fillParams(params, context, body);


            HttpSender.ApiRequest request = new HttpSender.ApiRequest.Builder().setUrl(reportUrl)
                    .setParams(params)
                    .setBody(body)
                    .setEncryptType(3)
                    .setKey(token)
                    .setAllowEmptyBody(false).build();

            // Any exception thrown before or during the send leaves ok false.
            ok = HttpSender.execute(request).isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Whenever ok is false, including after an exception, the whole list is stored again.
            // For example, a failed server response for five records inserts all five back into
            // the table.
            if (!ok) {
                cacheEvents(context, events);
            }
        }

        return ok;
    }

    private static void addStringField(JSONObject jo, String key, String value) {

        // Skips null, the empty string and the text "null" in any letter case. A null host cached
        // through sqlQuote comes back from the table as the text null, and it is still left out
        // when the record is sent again.
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
            return;
        }

        try {
            jo.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addIntField(JSONObject jo, String key, int value) {

        // -1 marks an unset number; for example, pingState -1 leaves PingState out, while 0 is
        // still sent.
        if (value == -1) {
            return;
        }

        try {
            jo.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addLongField(JSONObject jo, String key, long value) {

        if (value == -1) {
            return;
        }

        try {
            jo.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The signature input joins PID, "4", supPhone, cuid, "1.0" and the body in that order. For
     * example, pid 12, supPhone Pixel, cuid abc and body [..] give "124Pixelabc1.0[..]". An
     * exception stops the filling, so entries after that point, such as Sign, are missing from
     * params.
     */
    private static void fillParams(HashMap<String, String> params, Context context, String body) {
        try {

            if (params == null) {
                return;
            }
            if (body == null) {
                // Keeps a null body from adding the text null to the signed string.
                body = "";
            }
            initDeviceInfo(context);

            int pid = SdkConfig.getPid(context);

            params.put("PID", pid + "");

            params.put("", "4");
            params.put("SupPhone", supPhone);
            params.put("CUID", cuid);

            params.put("ProtocolVersion", "1.0");

            String encode = pid + "" + "4" + supPhone + cuid + "1.0" + body + "";

            String sign = SignUtils.sign(encode);

            params.put("Sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is computed only while it is still null, so a value, once set, is reused by every
     * later upload. cuid is encoded with URLEncoder and UTF-8, which is why this method declares
     * UnsupportedEncodingException.
     */
    private static void initDeviceInfo(Context context) throws UnsupportedEncodingException {
        if (supPhone == null) {
            supPhone = SdkConfig.urlEncode(Build.MODEL);
        }

        if (osVersion == null) {
            osVersion = SdkConfig.urlEncode(Build.VERSION.RELEASE);
        }

        if (operator == null) {
            operator = SdkConfig.urlEncode(DeviceInfo.getImei(context));
        }

        if (deviceId == null) {
            deviceId = SdkConfig.urlEncode(DeviceInfo.getImsi(context));
        }

        if (cuid == null) {
            cuid = URLEncoder.encode(DeviceInfo.getFallbackId(context), "UTF-8");
        }

    }

    private static void cacheEvents(Context context, ArrayList<ApmMonitor.EventRecord> events) {
        try {
            for (ApmMonitor.EventRecord rec : events) {

                // Text fields pass through sqlQuote and numbers through %d, so each record becomes
                // one literal INSERT with the same column order used when postPendingEvents reads
                // the rows back.
                String sql = String.format("insert into events (proxy, host, path, serverIP, clientIP, netMode, pingState, connectTime, transTime, errCode, requestLength, responseLength, divideVersion, requestTime,countryCode, resultCode) values (%s, %s, %s, %s, %s, %d, %d, %d, %d, %d, %d, %d, %s, %d, %s, %s)", sqlQuote(rec.proxy), sqlQuote(rec.host), sqlQuote(rec.path), sqlQuote(rec.serverIp), sqlQuote(rec.clientIp), rec.netMode, rec.pingState, rec.connectTime, rec.transTime, rec.errCode, rec.requestLength, rec.responseLength, sqlQuote(rec.divideVersion), rec.requestTime, sqlQuote(rec.countryCode), sqlQuote(rec.resultCode));

                EventDatabase.getInstance(context).execute(sql);
            }

        } catch (Exception e) {
            // An exception ends the loop, so records after the one that failed are not stored.
            e.printStackTrace();
        }
    }

    // Quotes a value as an SQL string literal, doubling embedded quotes
    private static String sqlQuote(String str) {
        // String.valueOf turns null into the text null, so a missing value is stored as the string
        // null rather than as SQL NULL. For example, O'Brien becomes 'O''Brien'.
        return "'" + String.valueOf(str).replace("'", "''") + "'";
    }

    /**
     * Handles at most 20 of the oldest rows per call. It returns true when the table is empty, and
     * otherwise returns the result of uploadEvents.
     */
    public static boolean postPendingEvents(Context context) {

        if (debug) {
            Log.e("xxxxxxxxx", "postData");
        }
        boolean ok = false;

        String sqlCondition = "";
        Cursor c = null;
        try {
            // Ids are collected first so that the select and the later delete act on the same
            // fixed set of rows. Rows inserted meanwhile get higher ids and are not included.
            c = EventDatabase.getInstance(context).query("select _id from events order by _id limit 20");
            if (c == null || c.getCount() == 0) {
                return true;
            }

            while (c.moveToNext()) {
                long id = c.getLong(0);
                sqlCondition += id + ",";
            }

            // For ids 3, 4 and 7 the loop builds "3,4,7,". The trailing comma is cut here, and the
            // closing parenthesis is added below, giving " where _id in (3,4,7)".
            sqlCondition = " where _id in (" + sqlCondition.substring(0, sqlCondition.length() - 1);

            // The first cursor must be closed here because c is reassigned next, and the finally
            // block closes only the cursor c holds at that point.
            c.close();

            sqlCondition += ")";
            c = EventDatabase.getInstance(context).query("select * from events" + sqlCondition);

            ArrayList<ApmMonitor.EventRecord> events = new ArrayList<ApmMonitor.EventRecord>();
            int columnOfProxy = c.getColumnIndexOrThrow("proxy");
            int columnOfHost = c.getColumnIndexOrThrow("host");
            int columnOfPath = c.getColumnIndexOrThrow("path");
            int columnOfServerIp = c.getColumnIndexOrThrow("serverIP");
            int columnOfClientIp = c.getColumnIndexOrThrow("clientIP");
            int columnOfNetMode = c.getColumnIndexOrThrow("netMode");
            int columnOfPingState = c.getColumnIndexOrThrow("pingState");
            int columnOfConnectTime = c.getColumnIndexOrThrow("connectTime");
            int columnOfTransTime = c.getColumnIndexOrThrow("transTime");
            int columnOfErrCode = c.getColumnIndexOrThrow("errCode");
            int columnOfRequestLength = c.getColumnIndexOrThrow("requestLength");
            int columnOfResponseLength = c
                    .getColumnIndexOrThrow("responseLength");
            int columnOfDivideVersion = c.getColumnIndexOrThrow("divideVersion");
            int columnOfRequestTime = c.getColumnIndexOrThrow("requestTime");
            int columnOfCountryCode = c.getColumnIndexOrThrow("countryCode");
            int columnOfResultCode = c.getColumnIndexOrThrow("resultCode");
            while (c.moveToNext()) {
                ApmMonitor.EventRecord rec = new ApmMonitor.EventRecord();
                rec.proxy = c.getString(columnOfProxy);
                rec.host = c.getString(columnOfHost);
                rec.path = c.getString(columnOfPath);
                rec.serverIp = c.getString(columnOfServerIp);
                rec.clientIp = c.getString(columnOfClientIp);
                rec.netMode = c.getInt(columnOfNetMode);
                rec.pingState = c.getInt(columnOfPingState);
                rec.connectTime = c.getInt(columnOfConnectTime);
                rec.transTime = c.getInt(columnOfTransTime);
                rec.errCode = c.getInt(columnOfErrCode);
                rec.responseLength = c.getLong(columnOfResponseLength);
                rec.requestLength = c.getLong(columnOfRequestLength);
                rec.divideVersion = c.getString(columnOfDivideVersion);
                rec.requestTime = c.getLong(columnOfRequestTime);
                rec.countryCode = c.getString(columnOfCountryCode);
                rec.resultCode = c.getString(columnOfResultCode);
                events.add(rec);
            }

            // If this upload fails, uploadEvents inserts copies of these records under new ids.
            ok = uploadEvents(context, events);
        } catch (Exception e) {
            e.printStackTrace();
            // An error here skips the delete, so the rows stay in the table for a later call.
            return false;
        } finally {
            if (c != null)
                c.close();
        }

        // The rows read are sent now, or were stored again by uploadEvents.
        if (!TextUtils.isEmpty(sqlCondition)) {
            // The delete uses the original id list, so copies reinserted by a failed upload
            // survive it.
            String sql = "delete from events" + sqlCondition;
            EventDatabase.getInstance(context).execute(sql);
        }

        return ok;
    }

}
