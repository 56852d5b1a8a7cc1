/*
 * Finds a content provider exposed by one of two packages named in AppConfig and reads a limit
 * from it. buildUri chooses the authority, preferring the primary package. queryMaxSetCount
 * queries one path and scans the rows for a named entry, using Integer.MAX_VALUE whenever no value
 * can be read.
 */
package com.dalneno.corelib.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.util.PackageUtils;

public class VideoPaperProvider {

    /**
     * Path suffixes that buildUri appends after the authority; each begins with a slash.
     */
    public static String soundOnPath = "/soundOn";
    public static String loopOnPath = "/loopOn";
    public static String doubleOnPath = "/doubleOn";
    public static String getSwitchPath = "/getSwitch";
    public static String maxSetCountPath = "/getMaxSetCount";//得到动态壁纸同时设置的个数

    /**
     * 构建内容提供者的访问uri
     *
     * @param context 上下文
     * @param access  访问后缀
     * @return uri
     */
    public static Uri buildUri(Context context, String access) {
        if (PackageUtils.isInstalled(context, AppConfig.primaryPackage)) {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                    + AppConfig.primaryPackage
                    + ".videopaper"
                    + access);
        }
        if (PackageUtils.isInstalled(context, AppConfig.secondaryPackage)) {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                    + AppConfig.secondaryPackage
                    + ".videopaper"
                    + access);
        }
        return null;
    }

    /**
     * 得到动态壁纸同时设置的个数
     *
     * @param context 上下文
     * @return 默认返回int的最大值 不限制
     */
    public static int queryMaxSetCount(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = buildUri(context, maxSetCountPath);
        if (uri == null) {
            return Integer.MAX_VALUE;
        }
        // Try-with-resources closes the cursor on every path, including the early return. A null
        // cursor is allowed and simply is not closed.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null) {
                int keyCol = cursor.getColumnIndex("NAME");
                int valueCol = cursor.getColumnIndex("RESULT");
                while (cursor.moveToNext()) {
                    String key = cursor.getString(keyCol);
                    int value = cursor.getInt(valueCol);
                    // The first row whose NAME equals "maxSetCount" wins. Other rows are skipped,
                    // and if none matches the default is returned.
                    if ("maxSetCount".equals(key)) {
                        return value;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.MAX_VALUE;
    }

}
