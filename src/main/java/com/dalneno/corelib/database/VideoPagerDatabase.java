/*
 * Opens the SQLite database viewpager.db at schema version 2 through AbstractDataBase. On creation
 * it adds a SubscribeUser table that stores a subscribed user's name, icon and video count next to
 * one video's id, length, URLs, hash, title, subscription time and type. getInstance shares a
 * single instance built from the application context.
 */
package com.dalneno.corelib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.hilauncherdev.framework.db.AbstractDataBase;

public class VideoPagerDatabase extends AbstractDataBase {
    private static final int VERSION = 2;
    private static VideoPagerDatabase mConfigDataBase;

    public static final String DB_NAME = "viewpager.db";

    public VideoPagerDatabase(Context context) {
        super(context, DB_NAME, VERSION);
    }

    /**
     * synchronized stops two threads from each creating an instance, and the application context
     * keeps the shared instance from being tied to an Activity's lifetime.
     */
    public synchronized static VideoPagerDatabase getInstance(Context context) {
        if (mConfigDataBase == null) {
            mConfigDataBase = new VideoPagerDatabase(context.getApplicationContext());
        }
        return mConfigDataBase;
    }

    @Override
    public void onDataBaseCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS 'SubscribeUser' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "'user_id' varchar(100), 'video_id' varchar(100), 'video_length' INTEGER, 'user_name' varchar(100), " +
                "'user_icon' varchar(512), 'user_video_count' INTEGER, 'video_thumb' varchar(512), 'video_url' varchar(512), " +
                "'video_identifier' varchar(256), 'video_md5' varchar(256), 'video_title' varchar(256), " +
                "'subscribe_time' INTEGER, 'type' INTEGER )");
    }

    @Override
    public void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
