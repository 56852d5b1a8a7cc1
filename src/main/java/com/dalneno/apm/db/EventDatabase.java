/*
 * A lazily created, process-wide wrapper around one SQLite file whose events table has a column
 * for each EventRecord field. DbHelper.onCreate creates the table the first time the file is
 * opened. execute and query reopen through the helper on every call and signal failure with false
 * or null instead of throwing.
 */
package com.dalneno.apm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDatabase {

    private static final String DB_NAME = "dalneno_apm_v1.db";
    private static final int DB_VERSION = 1;

    private EventDatabase(Context context) {
        super();
        this.context = context;
        helper = new DbHelper(this.context, DB_NAME, DB_VERSION);
    }

    private static EventDatabase instance = null;
    private Context context;
    private SQLiteDatabase database;
    private DbHelper helper;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold an
     * Activity.
     */
    public static EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Columns omitted from an insert get -1, except transTime, which defaults to 0.
     */
    public void createTables(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS events");
        sql.append(" (_id INTEGER PRIMARY KEY,");
        sql.append("proxy TEXT,");
        sql.append("host TEXT,");
        sql.append("path TEXT,");
        sql.append("serverIP TEXT,");
        sql.append("clientIP TEXT,");
        sql.append("netMode INTEGER NOT NULL DEFAULT -1,");
        sql.append("pingState INTEGER NOT NULL DEFAULT -1,");
        sql.append("connectTime INTEGER NOT NULL DEFAULT -1,");
        sql.append("transTime INTEGER NOT NULL DEFAULT 0,");
        sql.append("errCode INTEGER NOT NULL DEFAULT -1,");
        sql.append("requestLength INTEGER NOT NULL DEFAULT -1,");
        sql.append("responseLength INTEGER NOT NULL DEFAULT -1,");
        sql.append("divideVersion TEXT,");
        sql.append("requestTime INTEGER NOT NULL DEFAULT -1,");
        sql.append("countryCode TEXT,");
        sql.append("resultCode TEXT");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name, int version) {
            // A null CursorFactory gives the default cursors. onCreate runs only when the database
            // file does not exist yet.
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private void openReadable() {
        database = helper.getReadableDatabase();
    }

    private void openWritable() {
        database = helper.getWritableDatabase();
    }

    /**
     * Returns true once the statement has run, and false when opening or executing fails. The SQL
     * is raw text, so any values in it must already be escaped.
     */
    public boolean execute(String sql) {
        try {
            openWritable();
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The caller owns the returned cursor and must close it. Returns null when opening or the
     * query fails.
     */
    public Cursor query(String sql) {
        try {
            openReadable();
            Cursor c = database.rawQuery(sql, null);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
