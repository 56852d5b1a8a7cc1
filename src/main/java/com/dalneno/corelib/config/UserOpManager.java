/*
 * Collects user operation strings in memory, stores them as database rows and uploads them in
 * batches. Behaviour is tuned by flags kept in SharedPreferences and by configuration returned
 * with each upload reply. recordOperation appends to a shared StringBuffer. flushOperations
 * snapshots and clears that buffer and passes the text to a background saveOperation, which stores
 * one row, uploads unsent rows when online, resets stale rows and updates haveRecord. A single
 * eagerly created instance holds all this state.
 */
package com.dalneno.corelib.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.util.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserOpManager {

	private static UserOpManager instance;
	private boolean enabled = false;
	private boolean recordEnabled = true;
	private boolean firstSend = true;
	/**
	 * All durations are seconds: maxDuration 604800 (7 days), resetDuration 120 (2 minutes),
	 * waitDuration 43200 (12 hours).
	 */
	long maxDuration = 604800;
	int resetDuration = 120;
	float waitDuration = 43200;
	boolean haveRecord = false;

	SharedPreferences prefs;
	static {
		// The constructor reads preferences through AppContextHolder, so that context must exist
		// when the class first loads; if reading fails, enabled is forced false and prefs may stay
		// null.
		instance = new UserOpManager();
	}

	private UserOpManager() {
		try {
			prefs = AppContextHolder.getApplicationContext()
                    .getSharedPreferences("user_operation", Context.MODE_MULTI_PROCESS);
			enabled = prefs.getBoolean("userop_enable", false);
			recordEnabled = prefs
					.getBoolean("userop_record_user_operation", true);
			firstSend = prefs.getBoolean("userop_first_send", true);
			maxDuration = prefs.getInt("userop_max_duration", 604800);
			// haveRecord defaults to true when read from preferences, although its field
			// initializer is false.
			haveRecord = prefs.getBoolean("userop_have_record", true);
		} catch (Exception e) {
			e.printStackTrace();
			enabled = false;
		}
	}

	public static UserOpManager getInstance() {
		return instance;
	}

	/**
	 * 单次收集最长的时间(秒), 默认7天
	 */
	public void setMaxDuration(int duration) {
		maxDuration = duration;
		// Each setter writes through with commit(), so the value is persisted before the call
		// returns.
		prefs.edit().putInt("userop_max_duration", duration).commit();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean flag) {
		this.enabled = flag;
		prefs.edit().putBoolean("userop_enable", flag).commit();
	}

	public boolean isRecordEnabled() {
		return recordEnabled;
	}

	public void setRecordEnabled(boolean recordEnabled) {
		this.recordEnabled = recordEnabled;
		prefs.edit().putBoolean("userop_record_user_operation", recordEnabled)
				.commit();
	}

	/**
	 * Read by getStatus; recordEntry writes it into theme_type when isNow is true.
	 */
	private int status = 0;

	public int getStatus() {
		return status;
	}

	public boolean hasRecord() {
		return haveRecord;
	}

	public void setHaveRecord(boolean haveRecord) {
		this.haveRecord = haveRecord;
		prefs.edit().putBoolean("userop_have_record", haveRecord).commit();
	}

	private void setFirstSend(boolean firstSend) {
		this.firstSend = firstSend;
		prefs.edit().putBoolean("userop_first_send", firstSend).commit();
	}

	StringBuffer buffer = new StringBuffer();
	boolean lastOpFlag = false;

	public StringBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Appends only when both enabled and recordEnabled are true.
	 */
	public static void recordOperation(String op) {
		if (!UserOpManager.getInstance().isEnabled()) {
			return;
		}

		if (!UserOpManager.getInstance().isRecordEnabled()) {
			return;
		}

		UserOpManager.getInstance().appendBuffer(op, false);
	}

	public static void flushOperations() {
		// Proceeds if recording is on or rows are still pending, so a pending batch can still be
		// uploaded after recording is switched off; enabled is not checked here.
		if (!UserOpManager.getInstance().isRecordEnabled()
				&& !UserOpManager.getInstance().hasRecord()) {
			return;
		}

		try {

			final String operations = UserOpManager.getInstance().getBuffer()
					.toString();
			// Clearing before the background save means operations appended after this point go
			// into the next flush.
			UserOpManager.getInstance().getBuffer().setLength(0);
			ThreadUtil.execute(new Runnable() {

				@Override
				public void run() {
					UserOpManager.getInstance().saveOperation(operations);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void appendBuffer(String op, boolean isLast) {
		try {
			lastOpFlag = isLast;
			// Once the buffer exceeds 3988 chars, further ops are dropped; a single append can
			// still push it past that, e.g. 3980 plus a 20-char op gives 4000.
			if (buffer.length() > 3988) {
				return;
			}
			buffer.append(op);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void saveOperation(String op) {
		if (!UserOpManager.getInstance().isRecordEnabled()
				&& !UserOpManager.getInstance().hasRecord()) {
			return;
		}

		Context context = AppContextHolder.getApplicationContext();
		PreferenceHelper preferenceHelper = PreferenceHelper
				.getInstance(context);
		long lastTime = preferenceHelper.getStartTime();
		// Text shorter than 3 chars is not stored, which also keeps recordEntry's charAt(length -
		// 3) in range; appendBuffer is only called with isLast false here, so that branch is the
		// one taken.
		if (op.length() >= 3) {
			recordEntry(context, op, false);
		}

		// When offline the row stays saved and upload waits for a later flush; haveRecord is left
		// unchanged.
		if (!AndroidVersion.isNetworkAvailable(context)) {
			return;
		}

		List<ContentValues> list = UserOpDatabase.getInstance(context)
				.getUnsentRecords();
		if (list != null) {
			uploadRecords(list, context);
		}

		// Runs after upload, so rows just marked state 2 have send_time equal to now and are not
		// reset at once.
		resetUnsent(context);
		long count = UserOpDatabase.getInstance(context).countRecords();
		long nowTime = System.currentTimeMillis();
		// haveRecord stays true only if rows remain and PreferenceHelper's start time is less than
		// waitDuration seconds ago. With 43200, a start 36000 s ago gives true, while one 46800 s
		// ago gives false.
		if (count > 0 && (nowTime - lastTime) / 1000 < waitDuration) {
			setHaveRecord(true);
		} else {
			setHaveRecord(false);
		}
	}

	/**
	 * duration is the number of seconds since the start time. reportState is 4 for isNow, 1 for
	 * the first stored entry, and 2 when duration is within maxDuration; otherwise it stays 3 and
	 * recording is switched off.
	 */
	private void recordEntry(Context context, String op, boolean isNow) {
		PreferenceHelper preferenceHelper = PreferenceHelper
				.getInstance(context);
		long lastTime = preferenceHelper.getStartTime();

		ContentValues cv = new ContentValues();
		long recordTime = System.currentTimeMillis();
		long duration = (recordTime - lastTime) / 1000;
		String last_op = "";
		if (lastOpFlag) {
			last_op = "" + op.charAt(op.length() - 6);
		} else {
			last_op = "" + op.charAt(op.length() - 3);
		}
		int reportState = 3;
		if (isNow) {
			reportState = 4;
		} else {
			if (firstSend) {
				setFirstSend(false);
				reportState = 1;
			} else {
				if (duration > maxDuration) {
					setRecordEnabled(false);
				} else {
					reportState = 2;
				}
			}
		}

		String os = getRomVersion();
		if (TextUtils.isEmpty(os)) {
			os = "Unknown";
		}
		cv.put("duration", duration);
		cv.put("detail_op", op);
		cv.put("last_op", last_op);
		cv.put("report_state", reportState);
		cv.put("phone", AndroidVersion.getPhoneModel());
		cv.put("android_sdk", AndroidVersion.getSdkInt());
		cv.put("phone_os", os);
		cv.put("version", AndroidVersion.getVersionName(context));
		cv.put("default_home", getDefaultHome(context));
		cv.put("send_time", recordTime);
		cv.put("send_state", 1);
		// theme_type is 1 for normal entries; isNow entries use status instead.
		cv.put("theme_type", isNow ? getStatus() : 1);
		UserOpDatabase.getInstance(context).addRecord(cv);
	}

	/**
	 * Row ids are collected before upload. Status -1 (bad input or JSON error) and status 1
	 * (success) both delete the batch. Status 0 keeps the rows in state 2, so resetUnsent can
	 * return them to state 1 after resetDuration, and only non -1 results reach parseConfig.
	 */
	private void uploadRecords(List<ContentValues> list, Context context) {

		List<Long> rowids = new ArrayList<Long>(list.size());
		for (int i = 0; i < list.size(); i++) {
			rowids.add((Long) list.get(i).get("rowid"));
		}
		UploadHelper.UploadResult result = UploadHelper.upload(context,
				SdkConfig.getTerminalId(context), list);
		if (result.status == -1) {
			for (int i = 0; i < rowids.size(); i++) {
				UserOpDatabase.getInstance(context).deleteRecord(rowids.get(i));
			}
			return;
		}
		if (result.status == 1) {
			for (int i = 0; i < rowids.size(); i++) {
				UserOpDatabase.getInstance(context).deleteRecord(rowids.get(i));
			}
		}
		parseConfig(result.message);
	}

	/**
	 * The reply must hold a RetValue string that is itself JSON. An enable value of 0 disables
	 * collection, and a missing enable leaves it unchanged; missing duration fields reset to their
	 * defaults instead of keeping the current values.
	 */
	private void parseConfig(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		try {
			JSONObject js = new JSONObject(message);
			String value = js.getString("RetValue");
			JSONObject jo = new JSONObject(value);
			int enable = jo.optInt("enable", 1);
			if (enable == 0) {
				setEnabled(false);
			}
			setMaxDuration(jo.optInt("duration", 604800));
			resetDuration = jo.optInt("reset_duration", 120);// 秒
			waitDuration = jo.optInt("wait_duration", 43200);// 秒

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetUnsent(Context context) {
		try {
			Long nowTime = System.currentTimeMillis();
			ContentValues cv = new ContentValues();
			cv.put("send_state", 1);
			cv.put("send_time", nowTime);
			// Builds a raw SQL condition from the current millis. With resetDuration 120 it
			// becomes now - send_time > 120000, setting send_state back to 1 and send_time to now
			// for rows older than two minutes, whatever their state.
			String where = nowTime + " - send_time > " + resetDuration * 1000;
			UserOpDatabase.getInstance(context).update("op_record", cv, where,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pair is a system property name and a prefix; the first non-empty property wins, in
	 * array order.
	 */
	static public String[][] romVersionProps = {
			{ "ro.build.version.emui", "emui_" },
			{ "ro.build.version.opporom", "corloros" },
			{ "ro.vivo.os.name", "funtouch_" },
			{ "ro.miui.ui.version.code", "miui_" } };

	/**
	 * Returns prefix plus property value, then falls back to ro.build.display.id behind a vendor
	 * check. Otherwise it returns the last value read, possibly empty, which recordEntry replaces
	 * with "Unknown".
	 */
	public static String getRomVersion() {
		String rom = "";
		try {
			for (int i = 0; i < romVersionProps.length; i++) {
				rom = SystemProperties.get(romVersionProps[i][0]);
				if (rom != null && !rom.equals("")) {
					return romVersionProps[i][1] + rom;
				}
			}
			if (AndroidVersion.isFlyme()) {
				rom = SystemProperties.get("ro.build.display.id");
				if (rom != null && !rom.equals("")) {
					return "flyme_" + rom;
				}
			}
			return rom;
		} catch (Exception e) {
			e.printStackTrace();
			return rom;
		}
	}

	/**
	 * Returns a constant 0 for the default_home column.
	 */
	private int getDefaultHome(Context context) {
		return 0;
	}
}
