/*
 * Singleton SQLite store for buffered user-operation records in table op_record of
 * user_operation.db. Rows are inserted with send_state 1. getUnsentRecords reads up to 20 of them,
 * converts each to ContentValues, then switches send_state 1 rows to 2 with the current time, so
 * the caller owns the batch and deletes rows by rowid after upload. countRecords counts all rows
 * regardless of state. UserOpManager drives the order: add, fetch, upload, delete, then reset rows
 * with an old send_time back to state 1.
 */
package com.dalneno.corelib.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.hilauncherdev.framework.db.AbstractDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户行为收集表
 */
class UserOpDatabase extends AbstractDataBase {
	private final String tag = "UserOpDatabase";
	private static volatile UserOpDatabase instance;
	private Context context;
	public static final String createOpRecordSql;
	public static String createTableSql = "CREATE TABLE IF NOT EXISTS %1$s (_id INTEGER PRIMARY KEY autoincrement,detail_op TEXT,duration LONG,last_op TEXT,report_state INTEGER,phone TEXT,android_sdk INTEGER,phone_os TEXT,version TEXT,default_home INTEGER,send_state INTEGER,send_time LONG,theme_type INTEGER);";
	static {
		// Formatted once at class load with op_record; createTableSql is non-final, so later
		// changes to it do not affect createOpRecordSql.
		createOpRecordSql = String.format(createTableSql, "op_record");
	}

	private UserOpDatabase(Context context) {
		// Schema version 1; the upgrade and downgrade hooks are empty, so any table change needs
		// handling added there.
		super(context, "user_operation.db", 1);
		this.context = context;
	}

	/**
	 * Double-checked locking on the volatile field; the first caller's application context is kept
	 * and later context arguments are ignored.
	 */
	public static UserOpDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (UserOpDatabase.class) {
				if (instance == null) {
					instance = new UserOpDatabase(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onDataBaseCreate(SQLiteDatabase db) {
		db.execSQL(createOpRecordSql);
	}

	@Override
	public void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

	}

	/**
	 * Returns the new row id, or -1 when the insert throws; failures are logged, not rethrown.
	 */
	public long addRecord(ContentValues values) {
		long lo = -1;
		try {
			lo = insertOrThrow("op_record", null, values);
		} catch (Exception e) {
			Log.w(tag, "addOperationRecord add failed!", e);
		}
		return lo;
	}

	/**
	 * 取未发送的记录, 并将其标记为已发送
	 */
	String queryUnsentSql = "select rowid,* from op_record where send_state =1 limit 20";

	/**
	 * Returns null for an empty result or any error, otherwise the list. A row that fails to read
	 * is skipped but still gets marked as sent, and the cursor is always closed in finally.
	 */
	public List<ContentValues> getUnsentRecords() {
		Cursor cursor = null;
		List<ContentValues> list = null;
		try {
			cursor = query(queryUnsentSql);
			if (cursor == null || cursor.getCount() <= 0)
				return null;
			list = new ArrayList<ContentValues>();
			ContentValues value;
			while (cursor.moveToNext()) {
				try {
					value = new ContentValues();
					readRecord(cursor, value);
					list.add(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Switches every send_state 1 row, including any beyond the 20-row limit, so those
			// rows wait until UserOpManager.resetUnsent returns them to state 1.
			markRecordsSent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void markRecordsSent() {
		Long nowTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("send_state", 2);
		cv.put("send_time", nowTime);
		update("op_record", cv, "send_state = 1", null);
	}
	
	/**
	 * Deletes by rowid; ids come from the rowid value readRecord stores.
	 */
	public void deleteRecord(long id) {
		delete("op_record", "rowid= ?", new String[] { id + "" });
	}

	/**
	 * Copies each column into ContentValues under the column's own name, plus rowid. Both _id and
	 * rowid are read from the _id column; because _id is an INTEGER PRIMARY KEY, it holds the same
	 * value as rowid in SQLite. uploadRecords casts rowid to Long, so it must stay a Long here.
	 */
	private void readRecord(Cursor cs, ContentValues value) {
		int columnIdx;
		columnIdx = cs.getColumnIndex(BaseColumns._ID);
		int column_id = cs.getColumnIndex(BaseColumns._ID);
		int column_detail_op = cs.getColumnIndex("detail_op");
		int column_duration = cs.getColumnIndex("duration");
		int column_last_op = cs.getColumnIndex("last_op");
		int column_report_state = cs.getColumnIndex("report_state");
		int column_phone = cs.getColumnIndex("phone");
		int column_android_sdk = cs.getColumnIndex("android_sdk");
		int column_phone_os = cs.getColumnIndex("phone_os");
		int column_version = cs.getColumnIndex("version");
		int column_default_home = cs.getColumnIndex("default_home");
		int column_send_state = cs.getColumnIndex("send_state");
		int column_send_time = cs.getColumnIndex("send_time");
		int column_theme_type = cs.getColumnIndex("theme_type");

		value.put("_id", Integer.valueOf(cs.getInt(column_id)));
		value.put("detail_op", cs.getString(column_detail_op));
		value.put("duration", Long.valueOf(cs.getLong(column_duration)));
		value.put("last_op", cs.getString(column_last_op));
		value.put("report_state", Integer.valueOf(cs.getInt(column_report_state)));
		value.put("phone", cs.getString(column_phone));
		value.put("android_sdk", Integer.valueOf(cs.getInt(column_android_sdk)));
		value.put("phone_os", cs.getString(column_phone_os));
		value.put("version", cs.getString(column_version));
		value.put("default_home", Integer.valueOf(cs.getInt(column_default_home)));
		value.put("send_state", Integer.valueOf(cs.getInt(column_send_state)));
		value.put("send_time", Long.valueOf(cs.getLong(column_send_time)));
		value.put("rowid", Long.valueOf(cs.getLong(columnIdx)));
		value.put("theme_type", Integer.valueOf(cs.getInt(column_theme_type)));
	}

	/**
	 * Counts rows in any send_state; returns 0 on an empty cursor or on error.
	 */
	public long countRecords() {
		Cursor cursor = null;
		try {
			cursor = query("select count(*) as num  from op_record");
			if ((cursor == null) || (!(cursor.moveToFirst()))) {
				return 0L;
			}
			return cursor.getLong(cursor.getColumnIndex("num"));
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
	}

}
