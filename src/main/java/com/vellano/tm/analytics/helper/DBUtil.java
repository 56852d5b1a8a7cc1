/*
 * Stores page and ad statistics in three local SQLite tables and uploads them as JSON to a
 * statistics server. The SQL and ContentValues helpers insert request, data-fill, show, click and
 * page rows into events and update them. postData later reads those rows, groups them by
 * sessionId, and deletes them once the POST succeeds. Clicks are sent at once by
 * postCpcDataOnRealTime and kept in events_cpc when that fails; postCpcDataOnStart flushes that
 * table, and events_app_recommend is drained one row per call. Each upload first makes sure a
 * terminal ID exists through checkTerminalID and gets signed headers from addGlobalRequestValue,
 * which share the mutable static device fields, NetMode and ProtocolVersion.
 */
package com.vellano.tm.analytics.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.vellano.tm.analytics.data.DataBase;
import com.vellano.tm.analytics.data.ItemInfo;
import com.dalneno.domain.DomainHelper;
import com.dalneno.net.request.ApiResult;
import com.dalneno.net.request.HttpSender;
import com.dalneno.util.DeviceInfo;
import com.dalneno.util.SdkConfig;
import com.dalneno.util.SignUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBUtil {
	/**
	 * Codes stored in the type column. Rows inserted by getPageStartSql keep the column default 0,
	 * which postData treats as a page event.
	 */
	public static final int TYPE_REQUEST = 0xff;
	public static final int TYPE_DATA_FILL = 0x100;
	public static final int TYPE_SHOW = 1;
	public static final int TYPE_CLICK = 2;
	
	public static final String MT = "4";
	/**
	 * Overwritten with "10" or "30" on every addGlobalRequestValue call, then sent both as a
	 * header and inside the signed string.
	 */
	public static String NetMode = "0";
	/**
	 * getRequestEncrypt picks encrypt type 0 only for "1.0", so this default gives type 1.
	 */
	public static String ProtocolVersion = "1.1";
		
	/**统计服务器地址<br>**/
	public static final String ULOAD_SITE="http://stat."+DomainHelper.getDomain();
	/**
	 * Every event batch, from postData and both click uploads, goes to this endpoint; terminal
	 * registration uses the one below.
	 */
	public static final String UPLOAD_STAT_URL = ULOAD_SITE + "/action/commonaction/5";
	public static final String UPLOAD_TERMINAL_INFO_URL = ULOAD_SITE + "/action/commonaction/7";

	public static final String REQUEST_KEY = "YOUR_REQUEST_KEY";
	public static final String Events_Table = "events";
	public static final String Events_CPC_Table = "events_cpc";
	public static final String Events_APP_RECOMMEND_Table = "events_app_recommend";
	/**
	 * Time columns default to -1, which is why the update and page-end clauses test endShowTime <=
	 * 0 to find rows whose end was never written.
	 */
	public static final String createEventTable = "CREATE TABLE IF NOT EXISTS " + Events_Table + " (_id INTEGER PRIMARY KEY,"
			+ "pageId INTEGER," + "posId INTEGER NOT NULL DEFAULT -1,"
			+ "resId INTEGER NOT NULL DEFAULT 0," + "sourceId INTEGER NOT NULL DEFAULT 0,"
			+ "netMode INTEGER NOT NULL DEFAULT -1,"
			+ "startShowTime INTEGER NOT NULL DEFAULT -1,"
			+ "endShowTime INTEGER NOT NULL DEFAULT -1,"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "resType INTEGER NOT NULL DEFAULT -1,"
			+ "sessionId INTEGER NOT NULL DEFAULT -1);";
	/**
	 * Holds clicks that could not be sent. It has no time column, so postCpcDataOnStart stamps
	 * each flushed click with the upload time.
	 */
	public static final String createCpcEventTable = "CREATE TABLE IF NOT EXISTS " + Events_CPC_Table + " (_id INTEGER PRIMARY KEY,"
			+ "posId INTEGER NOT NULL DEFAULT -1,"
			+ "resId INTEGER NOT NULL DEFAULT 0," 
			+ "sourceId INTEGER NOT NULL DEFAULT 0,"
			+ "netMode INTEGER NOT NULL DEFAULT -1,"
			+ "resType INTEGER NOT NULL DEFAULT -1);";
	public static final String createAppRecommendEventTable = "CREATE TABLE IF NOT EXISTS " + Events_APP_RECOMMEND_Table + " (_id INTEGER PRIMARY KEY,"
			+ "sp INTEGER NOT NULL DEFAULT 0,"
			+ "type INTEGER NOT NULL DEFAULT 0," 
			+ "sourceId INTEGER NOT NULL DEFAULT 0,"
			+ "pkgName varchar(150) NOT NULL,"
			+ "optTime varchar(150) NOT NULL);";
	/**
	 * In the shown code these device fields are assigned only by getJSONObjectStr and only while
	 * null, so the first values read are reused for the rest of the process.
	 */
	public static String DUID = null;
	public static String IMEI = null;
	public static String IMSI = null;
	public static String SupPhone = null;
	public static String SupFirm = null;
	public static String CUID = null; 
	public static String DivideVersion;
	
	public static String getInsertAppRecommendEventSql(int sp, int type, int sourceId, String pkgName, String time) {
			// Only the two strings go through quote; the ints are formatted with %d, so a package
			// name such as a'b becomes 'a''b' in the statement.
			String sql = String.format("insert into events_app_recommend(sp, type, sourceId, pkgName, optTime) values(%d, %d, %d, %s, %s)", 
							sp, type, sourceId, quote(pkgName), quote(time));
			return sql;
	}

	//转为SQL字符串字面量，单引号转义
	private static String quote(String value) {
		// A null value turns into the quoted text null rather than SQL NULL, which keeps the NOT
		// NULL text columns satisfied.
		if (value == null) {
			return "'null'";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	public static String getInsertRequestEventSql(int pageId, int posId, int resId, int resType, long sessionId, int sourceId) {
		// Request rows get type 0xff; the time columns are left at -1 until a later update fills
		// them.
		String sql = String.format("insert into events(pageId, posId, resId, resType, sessionId, sourceId, type) values(%d, %d, %d, %d, %d, %d,%d)", 
						pageId, posId, resId, resType, sessionId, sourceId,TYPE_REQUEST);
		return sql;
	}
	
	public static String getInsertDataFillEventSql(int pageId, int posId, int resId, int resType, long sessionId, int sourceId) {
		String sql = String.format("insert into events(pageId, posId, resId, resType, sessionId, sourceId, type) values(%d, %d, %d, %d, %d, %d,%d)", 
						pageId, posId, resId, resType, sessionId, sourceId,TYPE_DATA_FILL);
		return sql;
	}
	
	public static String getInsertShowEventSql(int pageId, int posId, int resId, int resType, long sessionId,long sourceId, long startTime) {
		// TYPE_SHOW and startTime are joined into the format string instead of passed as
		// arguments; both are numbers, so the statement comes out the same.
		String sql = String.format("insert into events(pageId, posId, resId, resType, sessionId, sourceId, type, startShowTime) values(%d, %d, %d, %d, %d, %d, " + TYPE_SHOW + ", " + startTime + ")", 
						pageId, posId, resId, resType, sessionId,sourceId);
		return sql;
	}
	
	public static String getInsertClickEventSql(int pageId, int posId, int resId, int resType, long sessionId,long sourceId, long endTime) {
		// A click row sets only endShowTime, so its startShowTime stays -1 and getInnerItemJson
		// later falls back to the current time for it.
		String sql = String.format("insert into events(pageId, posId, resId, resType, sessionId, type, sourceId, endShowTime) values(%d, %d, %d, %d, %d, %d, %d, %d)", 
						pageId, posId, resId, resType, sessionId, TYPE_CLICK, sourceId, endTime);
		return sql;
	}
	

	public static String getUpdateDataFillEventWhereSql(int pageId, int posId, int resId, int resType, long sessionId) {
		// Matches only request rows for this key; for example pageId 3, posId 1, resId 8, resType
		// 2, sessionId 50 gives "pageId = 3 and posId = 1 and resId = 8 and resType = 2 and
		// sessionId = 50 and type =255".
		String where = String.format("pageId = %d and posId = %d and resId = %d and resType = %d and sessionId = %d and type =%d", 
				pageId, posId, resId, resType, sessionId,TYPE_REQUEST);
		return where;
	}

	public static String getUpdateShowOrClickEventWhereSql(int pageId, int posId, int resId, int resType, long sessionId) {
		// The literal 2 is TYPE_CLICK, so clicks and rows that already have an end time are never
		// matched again.
		String where = String.format("type != 2 and pageId = %d and posId = %d and resId = %d and resType = %d and sessionId = %d and endShowTime <= 0", 
				pageId, posId, resId, resType, sessionId);
		return where;
	}
	
	public static String getPageEndSql(int pageId, long sessionId, long endTime) {
		// Closes every still-open row of the page in that session at once, including show rows,
		// not just the page row.
		String sql = String.format("update events set endShowTime = %d where pageId = %d and sessionId = %d and endShowTime <= 0", 
				endTime, pageId, sessionId);
		return sql;
	}
	
	public static String getPageStartSql (Context context, int pageId, long sessionId, long startTime) {
		// The page row leaves type at 0 and is the only insert here that records netMode.
		int netMode = getNetMode(context);
		String sql = String.format("insert into events(pageId, netMode, sessionId, startShowTime) values(%d, %d, %d, " + startTime + ")", 
				pageId, netMode, sessionId);
		return sql;
	}

	private static int getNetMode(Context context) {
		// Codes 5, 10 and 30; Wi-Fi is only checked once some network is available.
		int netMode = 5; //没有网络
		if (DeviceInfo.isNetworkAvailable(context)) {
			netMode = 10; //WIFI
			if (!DeviceInfo.isWifiActive(context)) {
				netMode = 30; //移动网络
			}
		}
		return netMode;
	}
	
	public static ContentValues getDataFillEventValues(int sourceId) {
		// The resulting values set type to data fill and copy sourceId, with no time fields.
		ContentValues values = new ContentValues(sourceId);
		values.put("type", TYPE_DATA_FILL);
		values.put("sourceId", sourceId);
		return values;
	}

	public static ContentValues getShowEventValues(long startTime) {
		// Sets the show type and start time; applied through the show-or-click where clause, it
		// fills open rows.
		ContentValues values = new ContentValues();
		values.put("type", TYPE_SHOW);
		values.put("startShowTime", startTime);
		return values;
	}
	
	public static ContentValues getClickEventValues(long endTime) {
		// The end time written here is later subtracted from startShowTime to get showTime.
		ContentValues values = new ContentValues();
		values.put("type", TYPE_CLICK);
		values.put("endShowTime", endTime);
		return values;
	}
	
	/**读取数据库，将已有统计数据提交到服务器上**/
	public static void postData(Context context, boolean onlyPostOnePage, int pageId) {
		// Uploads pending events table rows, either those of one page or those of the 20 newest
		// sessions. With no network it returns at once and every row stays stored for a later
		// call.
		if (!DeviceInfo.isNetworkAvailable(context)) {
			return;
		}
		DataBase db = null;
		Cursor cursorSession = null;
		Cursor cursorEvent = null;
		try {
			// May register the device first; if the ID is still empty afterwards nothing is sent
			// and the rows remain.
			checkTerminalID(context);
			String terminalId = SdkConfig.getTerminalId(context);
			if(TextUtils.isEmpty(terminalId)){
				return;
			}
			// The same clause selects the rows to upload and later the rows to delete, so only
			// what was read is targeted.
			String where = null;
			if (onlyPostOnePage) {
				where = "pageId = " + pageId;
			} else {
				db = DataBase.getInstance(context);
				// Sessions are ranked by sessionId value, not by insert time, and at most 20 are
				// taken per call.
				cursorSession = db.query("select sessionId from events group by sessionId order by sessionId desc limit 20");
				if (cursorSession != null) {
					if (cursorSession.getCount() != 0) {
						String session = "";
						while (cursorSession.moveToNext()) {
							session += cursorSession.getLong(0) + ",";
						}
						// Drops the trailing comma: sessions 9, 7, 3 build "9,7,3," and end as
						// "sessionId in (9,7,3)".
						session = session.substring(0, session.length() - 1);
						cursorSession.close();
						where = "sessionId in (" + session + ")";
					} else {
						return;
					}
				} else {
					return;
				}
			}
			
			db = DataBase.getInstance(context);
			cursorEvent = db.query("select * from events where " + where);
			if (cursorEvent == null || (cursorEvent.getCount() == 0)) {
				//表中没有数据
				return;
			}
			// Rows are bucketed per sessionId; each bucket becomes one element of the items array.
			HashMap<Long, ArrayList<ItemInfo>> sessions = new HashMap<Long, ArrayList<ItemInfo>>();
			// pageId, posId,resId, sourceId,netMode, startShowTime, endShowTime,
			// type, resType, sessionId
			int pageIdIndex = cursorEvent.getColumnIndexOrThrow("pageId");
			int posIdIndex = cursorEvent.getColumnIndexOrThrow("posId");
			int resIdIndex = cursorEvent.getColumnIndexOrThrow("resId");
			int sourceIdIndex = cursorEvent.getColumnIndexOrThrow("sourceId");
			int netModeIndex = cursorEvent.getColumnIndexOrThrow("netMode");
			int startShowTimeIndex = cursorEvent.getColumnIndexOrThrow("startShowTime");
			int endShowTimeIndex = cursorEvent.getColumnIndexOrThrow("endShowTime");
			int typeIndex = cursorEvent.getColumnIndexOrThrow("type");
			int resTypeIndex = cursorEvent.getColumnIndexOrThrow("resType");
			int sessionIdIndex = cursorEvent.getColumnIndexOrThrow("sessionId");
			while (cursorEvent.moveToNext()) {
				long curSessionId = cursorEvent.getLong(sessionIdIndex);
				if (!sessions.containsKey(curSessionId)) {

					sessions.put(curSessionId, new ArrayList<ItemInfo>());
				}
				ItemInfo item = new ItemInfo();
				item.sessionId = curSessionId;
				item.pageId = cursorEvent.getInt(pageIdIndex);
				item.posId = cursorEvent.getInt(posIdIndex);
				item.sourceId = cursorEvent.getInt(sourceIdIndex);
				item.resId = cursorEvent.getInt(resIdIndex);
				item.netMode = cursorEvent.getInt(netModeIndex);
				item.startShowTime = cursorEvent.getLong(startShowTimeIndex);
				item.endShowTime = cursorEvent.getLong(endShowTimeIndex);
				item.type = cursorEvent.getInt(typeIndex);
				item.resType = cursorEvent.getInt(resTypeIndex);
				
				sessions.get(curSessionId).add(item);
			}
			cursorEvent.close();
			
			JSONArray items = new JSONArray();
			Set<Long> sids = sessions.keySet();
			// HashMap iteration order is unspecified, so sessions are not sent in sessionId order.
			for (Long sid : sids) {
				ArrayList<ItemInfo> item = sessions.get(sid);
				JSONObject subItem = new JSONObject();
				
				// The first row in cursor order supplies pId, netMode and showTime; the query has
				// no ORDER BY.
				ItemInfo firstOne = item.get(0);
				subItem.put("pId", firstOne.pageId);
				subItem.put("netMode", firstOne.netMode);
				// For example start 10000 and end 25000 give 15000; an end still at -1 gives a
				// negative gap, which is sent as 0, as is any gap over one day.
				long showTime = firstOne.endShowTime - firstOne.startShowTime;
				if (showTime > 0 && showTime <= 86400000l) { //1 day
					subItem.put("showTime", showTime);
				} else {
					subItem.put("showTime", 0);
				}

				// A lone page row (type 0) is sent with a time but no con array.
				if (item.size() == 1) {
					subItem.put("time", getUnixTime(firstOne));
					if (firstOne.type != 0) {
						//该组数据中只有一个数据，并且不是页面事件
						JSONArray innerItems = new JSONArray();
						getInnerItemJson(firstOne, innerItems);
						subItem.put("con", innerItems);
					}
				} else {
					//一组数据中
					JSONArray innerItems = new JSONArray();
					//type为0的是页面事件
					boolean hasPageEvent = false;
					// Non-page rows go into con; every type-0 row writes time, so the last page
					// row read wins.
					for (ItemInfo options : item) {
						if (options.type != 0) {
							getInnerItemJson(options, innerItems);
						} else {
							hasPageEvent = true;
							subItem.put("time", getUnixTime(options));
						}
					}
					//若没有页面事件，则取第一个事件的时间作为当前统计的时间
					if (!hasPageEvent) {
						subItem.put("time", getUnixTime(firstOne));
					}
					subItem.put("con", innerItems);
				}

				items.put(subItem);
			}
			
			if (items.length() == 0) {
				return;
			}
			JSONObject jsonPOST = new JSONObject();
			jsonPOST.put("items", items);
			String body = jsonPOST.toString();
			
			HashMap<String, String> headers = new HashMap<String, String>();
			// The signature covers this exact body string, so the body must not change after this
			// call.
			addGlobalRequestValue(headers, context, body);

			HttpSender.ApiRequest rquest = new HttpSender.ApiRequest.Builder()
								.setUrl(UPLOAD_STAT_URL)
								.setParams(headers)
								.setBody(body)
								.setEncryptType(getRequestEncrypt())
								.build();
			// The events read are deleted from the table once the server has taken them.
			if (HttpSender.execute(rquest).isSuccess()) {
				db.execSQL("delete from events where " + where);
			}
			
		} catch (Exception e) {
			// Exceptions, including those rethrown by checkTerminalID, are only printed; since no
			// delete ran, the rows are kept.
			e.printStackTrace();
		} finally {
			if (cursorSession != null && !cursorSession.isClosed()) {
				cursorSession.close();
			}
			if (cursorEvent != null && !cursorEvent.isClosed()) {
				cursorEvent.close();
			}
		}
	}

	private static void getInnerItemJson(ItemInfo item, JSONArray items) {
		// Any checked JSONException is rethrown unchanged through sneakyThrow, so it ends the
		// whole postData call.
		try{
		JSONObject json = new JSONObject();
		// psId and resType are sent only when positive; the column defaults of -1 are left out.
		if (item.posId > 0) {
			json.put("psId", item.posId);
		}
		json.put("resId", item.resId);
		json.put("type", item.type);
		if (item.resType > 0) {
			json.put("resType", item.resType);
		}
		json.put("SourceID", item.sourceId);
		// Rows whose start was never set (-1), such as clicks, are stamped with the current time.
		if (item.startShowTime >= 0) {
			json.put("time", getUnixTime(item));
		} else {
			json.put("time", getUnixTime(System.currentTimeMillis()));
		}
		
		long showTime = item.endShowTime - item.startShowTime;
		if (showTime > 0 && showTime <= 86400000l) { //1 day
			json.put("showTime", showTime);
		} else {
			json.put("showTime", 0);
		}
		
		items.put(json);
		}catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static long getUnixTime(ItemInfo item) {
		// Converts startShowTime, so a row with the default -1 gets the fallback value below.
		return getUnixTime(item.startShowTime);
	}

	private static long getUnixTime(long millis) {
		// Milliseconds become seconds, and anything outside the open range is replaced by the
		// lower bound; 1500000000123 ms gives 1500000000 and is kept, while -1 ms gives 0 and
		// becomes 1445875200.
		long unixTime = millis / 1000;
		if (unixTime > 1445875200l && unixTime < 1893427200l) {
			//do nothing
		} else {
			unixTime = 1445875200l;
		}
		return unixTime;
	}

	/**恢复终端ID**/
	private static void checkTerminalID(final Context context) {
		try {
			// Registers the device only when no terminal ID is stored; an existing ID skips any
			// request.
			String id = SdkConfig.getTerminalId(context);
			if (TextUtils.isEmpty(id)) {
				// The device JSON is both the body and part of the signature; getJSONObjectStr
				// returns null on error, which addGlobalRequestValue signs as an empty string.
				String body = getJSONObjectStr(context);
				
				HashMap<String, String> headers = new HashMap<String, String>();
				addGlobalRequestValue(headers, context, body);
				
				HttpSender.ApiRequest rquest = new HttpSender.ApiRequest.Builder()
				.setUrl(UPLOAD_TERMINAL_INFO_URL)
				.setParams(headers)
				.setBody(body)
				.setEncryptType(getRequestEncrypt())
				.build();
				ApiResult response = HttpSender.execute(rquest);
				if (response.isSuccess()) {
					String ret = response.getBody();
					JSONObject json = new JSONObject(ret);
					// getString throws when TerminalID is absent; that exception reaches the
					// caller through sneakyThrow.
					String terminalID = json.getString("TerminalID");
					if (!TextUtils.isEmpty(terminalID)) {
						SdkConfig.setTerminalId(context, terminalID);
					}
				} else {
					// A failed request stores an empty ID, so the next upload tries to register
					// again.
					SdkConfig.setTerminalId(context, "");
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	
	/**广告点击率数据上报<br>**/
	public static void postCpcDataOnRealTime(Context context, int posId, int resId, int resType, int sourceId) {
		try {
			// Sends one click right away. It is stored in events_cpc when offline, when no
			// terminal ID can be obtained, or when the server rejects it. An exception before one
			// of those branches is only printed, and that click is then neither sent nor stored.
			if (!DeviceInfo.isNetworkAvailable(context)) {
				//没有网络，则直接存入本地数据库
				insertCpcDataToDB(context, posId, resId, resType, sourceId);
			} else {
				checkTerminalID(context);
				String terminalId = SdkConfig.getTerminalId(context);
				if(TextUtils.isEmpty(terminalId)){
					//如果终端号为空，则直接存入本地数据库
					insertCpcDataToDB(context, posId, resId, resType, sourceId);
					return;
				}
				
				//con item 
				JSONArray items = new JSONArray();
				// Wraps the click in the same items/con shape that postData sends, with a single
				// con entry.
				JSONObject showItem = new JSONObject();
				showItem.put("psId", posId);
				showItem.put("resId", resId);
				showItem.put("type", TYPE_CLICK);
				showItem.put("resType", resType);
				showItem.put("time", getUnixTime(System.currentTimeMillis()));
				showItem.put("sourceId", sourceId);
				items.put(showItem);
				JSONObject json = new JSONObject();
				// pId 0 marks this item as not tied to a page.
				json.put("pId", 0);
				json.put("netMode", getNetMode(context));
				json.put("con", items);
				
				JSONArray jsonItems = new JSONArray();
				jsonItems.put(json);
		
				JSONObject jsonPOST = new JSONObject();
				jsonPOST.put("items", jsonItems);
				String body = jsonPOST.toString();
				
				HashMap<String, String> headers = new HashMap<String, String>();
				addGlobalRequestValue(headers, context, body);

				HttpSender.ApiRequest rquest = new HttpSender.ApiRequest.Builder()
									.setUrl(UPLOAD_STAT_URL)
									.setParams(headers)
									.setBody(body)
									.setEncryptType(getRequestEncrypt())
									.build();
				ApiResult response = HttpSender.execute(rquest);
				if (!response.isSuccess()) {
					//发送失败，将点击率信息加入数据库对应表中
					insertCpcDataToDB(context, posId, resId, resType, sourceId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Flushes every stored click in one request and clears the table only on success; otherwise
	 * all rows stay for the next call.
	 */
	public static void postCpcDataOnStart(Context context) {
		if (!DeviceInfo.isNetworkAvailable(context)) {
			return;
		}
		DataBase db = null;
		Cursor cursorEvent = null;
		try {
			checkTerminalID(context);
			String terminalId = SdkConfig.getTerminalId(context);
			if(TextUtils.isEmpty(terminalId)){
				return;
			}
			
			ArrayList<ItemInfo> events = new ArrayList<ItemInfo>();
			db = DataBase.getInstance(context);
			cursorEvent = db.query("select * from " + Events_CPC_Table);
			if (cursorEvent == null || (cursorEvent.getCount() == 0)) {
				//表中没有数据
				return;
			}
			// posId, resId, sourceId, resType, netMode 
			int posIdIndex = cursorEvent.getColumnIndexOrThrow("posId");
			int resIdIndex = cursorEvent.getColumnIndexOrThrow("resId");
			int sourceIdIndex = cursorEvent.getColumnIndexOrThrow("sourceId");
			int netModeIndex = cursorEvent.getColumnIndexOrThrow("netMode");
			int resTypeIndex = cursorEvent.getColumnIndexOrThrow("resType");

			while (cursorEvent.moveToNext()) {
				ItemInfo item = new ItemInfo();
				item.posId = cursorEvent.getInt(posIdIndex);
				item.sourceId = cursorEvent.getInt(sourceIdIndex);
				item.resId = cursorEvent.getInt(resIdIndex);
				item.netMode = cursorEvent.getInt(netModeIndex);
				item.resType = cursorEvent.getInt(resTypeIndex);
				events.add(item);
			}
			cursorEvent.close();
		
			JSONArray jsonItems = new JSONArray();
			// Each stored click becomes its own item, with the current network and current time
			// rather than the netMode column read above.
			for (ItemInfo item : events) {
				//con item 
				JSONArray items = new JSONArray();
				JSONObject showItem = new JSONObject();
				showItem.put("psId", item.posId);
				showItem.put("resId", item.resId);
				showItem.put("type", TYPE_CLICK);
				showItem.put("resType", item.resType);
				showItem.put("time", getUnixTime(System.currentTimeMillis()));
				showItem.put("sourceId", item.sourceId);
				items.put(showItem);
				JSONObject json = new JSONObject();
				json.put("pId", 0);
				json.put("netMode", getNetMode(context));
				json.put("con", items);
				jsonItems.put(json);
			}
			
			JSONObject jsonPOST = new JSONObject();
			jsonPOST.put("items", jsonItems);
			String body = jsonPOST.toString();
			
			HashMap<String, String> headers = new HashMap<String, String>();
			addGlobalRequestValue(headers, context, body);

			HttpSender.ApiRequest rquest = new HttpSender.ApiRequest.Builder()
								.setUrl(UPLOAD_STAT_URL)
								.setParams(headers)
								.setBody(body)
								.setEncryptType(getRequestEncrypt())
								.build();
			ApiResult response = HttpSender.execute(rquest);
			// The delete clears the whole table, so only rows read before it is sent should be in
			// it.
			if (response.isSuccess()) {
				//发送成功，将表中内容清空
				db.execSQL("delete from " + Events_CPC_Table);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursorEvent != null && !cursorEvent.isClosed()) {
				cursorEvent.close();
			}
		}
	}
	
	public static void postRecommendAppOnStart(Context context) {
		// Submits just one recommendation row per call through
		// AppRecommendAnalytics.submitAppDistributionEvent and deletes it by _id only when that
		// returns true. A table of n rows therefore needs n calls to drain.
		if (!DeviceInfo.isNetworkAvailable(context)) {
			return;
		}
		DataBase db = null;
		Cursor cursorEvent = null;
		try {
			checkTerminalID(context);
			String terminalId = SdkConfig.getTerminalId(context);
			if(TextUtils.isEmpty(terminalId)){
				return;
			}
			
			ArrayList<ItemInfo> events = new ArrayList<ItemInfo>();
			db = DataBase.getInstance(context);
			cursorEvent = db.query("select * from " + Events_APP_RECOMMEND_Table);
			if (cursorEvent == null || (cursorEvent.getCount() == 0)) {
				//表中没有数据
				return;
			}
			// _id, sp, type, sourceId, pkgName, optTime
			int sp = -1;
			String pkgName = "";
			String time = "";
			int recId = -1;
			int _id = cursorEvent.getColumnIndexOrThrow("_id");
			int spIndex = cursorEvent.getColumnIndexOrThrow("sp");
			// type and sourceId first hold column indexes and are then overwritten with the row
			// values, so they must be read after recId and sp and in this order.
			int type = cursorEvent.getColumnIndexOrThrow("type");
			int sourceId = cursorEvent.getColumnIndexOrThrow("sourceId");
			int pkgNameId = cursorEvent.getColumnIndexOrThrow("pkgName");
			int time_c =cursorEvent.getColumnIndexOrThrow("optTime");

			//每次只提交第一条记录
			if (cursorEvent.moveToNext()) {
				// _id is read so that the delete targets only this record even if other rows match
				// the same values.
				recId = cursorEvent.getInt(_id);
				sp = cursorEvent.getInt(spIndex);
				sourceId = cursorEvent.getInt(sourceId);
				type = cursorEvent.getInt(type);
				pkgName = cursorEvent.getString(pkgNameId);
				time = cursorEvent.getString(time_c);
				cursorEvent.close();
				if (AppRecommendAnalytics.submitAppDistributionEvent(context, sp, type, sourceId, pkgName, time)) {
					//发送成功，删除该条记录
					db.execSQL("delete from " + Events_APP_RECOMMEND_Table + " where _id = " + recId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursorEvent != null && !cursorEvent.isClosed()) {
				cursorEvent.close();
			}
		}
	}
	
	private static int getRequestEncrypt(){
		// Maps ProtocolVersion to the encrypt type passed to every HttpSender request.
		int type = 0;
		if(ProtocolVersion.equals("1.0")){
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}
	
	private static void insertCpcDataToDB(Context context, int posId, int resId, int resType, int sourceId) {
		// Used only by postCpcDataOnRealTime; it records the network at failure time, which
		// postCpcDataOnStart does not send back.
		String sql = String.format("insert into " + Events_CPC_Table + " (netMode, posId, resId, sourceId, resType) values (%d, %d, %d, %d, %d)", 
				getNetMode(context),posId, resId, sourceId, resType);
		DataBase db = DataBase.getInstance(context);
		db.execSQL(sql);
	}
	
	public static void addGlobalRequestValue(HashMap<String, String> headerValues, Context context, String requestStr){
		
		// Fills the NetMode, ProtocolVersion, TerminalID and Sign entries used as request
		// parameters. A null map does nothing, a null body is signed as empty text, and errors are
		// only printed, which can leave the map partly filled.
		if(headerValues == null) return;
		
		if(requestStr == null){
			requestStr = "";
		}
		
		String terminalId = null;
		try {
			// Unlike getNetMode, this has no no-network code: any non-Wi-Fi state is sent as 30.
			if(DeviceInfo.isWifiActive(context)){
				NetMode = "10";
			} else {
				NetMode = "30";
			}
			terminalId = SdkConfig.getTerminalId(context);
			headerValues.put("NetMode", NetMode);
			headerValues.put("ProtocolVersion", ProtocolVersion);
			headerValues.put("TerminalID", terminalId);
			// The signed text joins NetMode, ProtocolVersion, terminal ID, body and REQUEST_KEY
			// with no separators, so changing any of them or their order changes the Sign value.
			headerValues.put("Sign", SignUtils.sign(NetMode + ProtocolVersion + terminalId + requestStr + REQUEST_KEY));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**获取请求介质信息**/
	public static String getJSONObjectStr(Context context){
		// Returns null when any step throws, for example while encoding or building the JSON.
		String request = null;
		try {
			if(SupPhone==null){
				SupPhone = SdkConfig.urlEncode(Build.MODEL);
			}
			if(SupFirm==null){
				SupFirm = SdkConfig.urlEncode(Build.VERSION.RELEASE);
			}
			if(IMEI==null){
				IMEI = SdkConfig.urlEncode(DeviceInfo.getImei(context));
			}
			if(IMSI==null){
				IMSI = SdkConfig.urlEncode(DeviceInfo.getImsi(context));
			}
			if(DUID == null){
				// DUID is encoded with URLEncoder in UTF-8, while the other fields go through
				// SdkConfig.urlEncode.
				DUID = URLEncoder.encode(DeviceInfo.getFallbackId(context), "UTF-8");
			}
			JSONObject json = new JSONObject();
			json.put("SupPhone", SupPhone);
			json.put("SupFirm", SupFirm);
			json.put("Platform", 4);
			json.put("Channel", SdkConfig.getChannelId(context));
			json.put("DivideVersion", SdkConfig.getDeviceVersionOrDefault(context));
			json.put("Duid", DUID);
			json.put("Pid", SdkConfig.getPid(context));
			json.put("Imsi", IMSI);
			json.put("Imei", IMEI);
				
			request = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	//抛出受检异常而无需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original Throwable, checked or not, is thrown as it
		// is; the RuntimeException return type only lets callers write throw before the call, and
		// the method never returns.
		throw (T) thrown;
	}
}
