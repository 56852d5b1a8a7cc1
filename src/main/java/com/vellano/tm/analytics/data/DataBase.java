/*
 * Holds analytics events in a process-wide SQLite database reached through a lazily created
 * singleton. An inner SQLiteOpenHelper creates three tables when the database file is first made.
 * Each public method fetches the database from that helper on every call. Any exception is printed
 * and turned into a sentinel result: false, null or -1. Callers pass complete SQL strings to
 * execSQL and query.
 */
package com.vellano.tm.analytics.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase
{
	private DBHelper helper;
	private Context context;
	/**
	 * Reassigned by each accessor call and shared by all callers; the methods take no lock around
	 * it.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Changing this name makes SQLiteOpenHelper create a new empty file instead of reusing
	 * existing data.
	 */
	private static final String DB_NAME = "trafficmonestats_v4.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves existing tables as they
	 * are.
	 */
	private static final int DB_VERSION = 1;
	private static DataBase mDataBase = null;

	/**
	 * SQLiteOpenHelper does not open the file here; it opens it on the first getReadableDatabase
	 * or getWritableDatabase call.
	 */
	private DataBase(Context context)
	{
		this.context = context;
		helper = new DBHelper(this.context, DB_NAME, DB_VERSION);
	}
	
	/**
	 * Lazy and synchronized, so two threads racing on the first call share one DataBase.
	 * Only the application context is kept, so an Activity passed in is not retained.
	 */
	public static synchronized DataBase getInstance(Context context)
	{
		if(mDataBase == null)
		{
			mDataBase = new DataBase(context.getApplicationContext());
		}

		return mDataBase;
	}

	private class DBHelper extends SQLiteOpenHelper
	{

		public DBHelper(Context context, String name, int version)
		{
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			onDataBaseCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

	}

	/**
	 * Runs from onCreate only when the file is first created; IF NOT EXISTS keeps it from failing
	 * if the tables already exist. The NOT NULL defaults fill any column an insert leaves out.
	 */
	public void onDataBaseCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS events ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "pageId INTEGER,"
				+ "posId INTEGER NOT NULL DEFAULT -1,"
				+ "resId INTEGER NOT NULL DEFAULT 0,"
				+ "sourceId INTEGER NOT NULL DEFAULT 0,"
				+ "netMode INTEGER NOT NULL DEFAULT -1,"
				+ "startShowTime INTEGER NOT NULL DEFAULT -1,"
				+ "endShowTime INTEGER NOT NULL DEFAULT -1,"
				+ "type INTEGER NOT NULL DEFAULT 0,"
				+ "resType INTEGER NOT NULL DEFAULT -1,"
				+ "sessionId INTEGER NOT NULL DEFAULT -1"
				+ ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS events_cpc ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "posId INTEGER NOT NULL DEFAULT -1,"
				+ "resId INTEGER NOT NULL DEFAULT 0,"
				+ "sourceId INTEGER NOT NULL DEFAULT 0,"
				+ "netMode INTEGER NOT NULL DEFAULT -1,"
				+ "resType INTEGER NOT NULL DEFAULT -1"
				+ ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS events_app_recommend ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "sp INTEGER NOT NULL DEFAULT 0,"
				+ "type INTEGER NOT NULL DEFAULT 0,"
				+ "sourceId INTEGER NOT NULL DEFAULT 0,"
				+ "pkgName varchar(150) NOT NULL,"
				+ "optTime varchar(150) NOT NULL"
				+ ");");
	}
	/**
	 * SQLiteOpenHelper returns its cached open connection after the first call, so repeated calls
	 * are cheap.
	 */
	private void getReadableDatabaseSure()
	{
		mDb = helper.getReadableDatabase();
	}
	private void makesureWriteable()
	{
		mDb = helper.getWritableDatabase();
	}
	/**
	 * Returns false on any failure, including bad SQL or a database that cannot be opened for
	 * writing.
	 */
	public boolean execSQL(String sql)
	{
		try
		{
			makesureWriteable();
			mDb.execSQL(sql);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * The caller owns the returned cursor and must close it, and must check for null, which means
	 * the query or open failed.
	 */
	public Cursor query(String sql)
	{
		try
		{
			getReadableDatabaseSure();
			return mDb.rawQuery(sql, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns the number of rows changed: 0 means nothing matched, while -1 means an exception was
	 * caught.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		try
		{
			makesureWriteable();
			return mDb.update(table, values, whereClause, whereArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
}
