package com.nd.hilauncherdev.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the launcher's SQLite base class (outside code that can't be had here), over
 * SQLiteOpenHelper with the members its subclasses use. A closed database opens again on its next
 * use.
 */
public abstract class AbstractDataBase {

    private final SQLiteOpenHelper helper;

    public AbstractDataBase(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onDataBaseCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onDataBaseUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onDataBaseDowngrade(db, oldVersion, newVersion);
            }
        };
    }

    public abstract void onDataBaseCreate(SQLiteDatabase db);

    public abstract void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public Cursor query(String sql) {
        return db().rawQuery(sql, null);
    }

    /** The rows of table whose column key equals value, ordered by sort (null for no order). */
    public Cursor query(String table, String key, String value, String sort) {
        return db().query(table, null, key + " = ?", new String[]{value}, null, null, sort);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db().insertOrThrow(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    /** Ends the open transaction, keeping what it did. */
    public void endTransaction() {
        SQLiteDatabase db = db();
        if (!db.inTransaction()) return;
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** Ends the open transaction, dropping what it did. */
    public void endTransactionByException() {
        db().endTransaction();
    }

    public boolean close() {
        helper.close();
        return true;
    }
}
