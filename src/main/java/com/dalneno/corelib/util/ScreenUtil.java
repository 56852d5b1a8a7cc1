/*
 * Reads screen size, density and status bar height, mostly through the application context held by
 * AppContextHolder. getMetrics and getScreenSize compare the display's width and height, so their
 * width is always the shorter side whatever the rotation. getShortSide and getLongSide instead
 * trust the context's configuration orientation. dpToPx keeps the first density it reads in a
 * static field, and getStatusBarHeight falls back on it when the platform dimension can't be read.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dalneno.corelib.app.AppContextHolder;

public class ScreenUtil {

    /**
     * Returns the default display metrics with the shorter side as width.
     */
    @SuppressWarnings("deprecation")
    public static DisplayMetrics getMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Context context = AppContextHolder.getApplicationContext();
        if (context == null) {
            Log.e("ScreenUtil.getMetrics", "ApplicationContext is null!");
            // With no application context the metrics object is returned without being filled in
            // by the display.
            return outMetrics;
        }
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(outMetrics);
        // For a landscape 1920x1080 display bVertical is false, so widthPixels becomes 1080 and
        // heightPixels 1920; density and the other fields keep the values the display filled in.
        boolean bVertical = (display.getWidth() < display.getHeight()) ? true
                : false;
        int width = bVertical ? display.getWidth() : display.getHeight();
        int height = bVertical ? display.getHeight() : display.getWidth();
        outMetrics.widthPixels = width;
        outMetrics.heightPixels = height;
        return outMetrics;
    }

    private static float cachedScale;

    private static float cachedDensity;

    public static float getDensity() {
        // Shares getMetrics' no-context case, where the metrics were never filled in by the
        // display.
        DisplayMetrics dm = getMetrics();
        return dm.density;
    }

    public static int[] getScreenSize() {
        // 720x1280 is returned when the context is missing or any lookup throws; otherwise index 0
        // holds the short side and index 1 the long side.
        int[] WH = new int[] { 720, 1280 };
        try {
            Context context = AppContextHolder.getApplicationContext();
            if (context == null) {
                Log.e("ScreenUtil.getScreenWH", "ApplicationContext is null!");
                return WH;
            }
            Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            int screenW = 720, screenH = 1280;
            boolean bVertical = (display.getWidth() < display.getHeight()) ? true
                    : false;
            screenW = bVertical ? display.getWidth() : display.getHeight();
            screenH = bVertical ? display.getHeight() : display.getWidth();
            WH[0] = screenW;
            WH[1] = screenH;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return WH;
    }

    public static int getShortSide(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Chooses the side from the configuration's orientation flag, not by comparing the two
        // dimensions as getMetrics does.
        return isLandscape(context) ? dm.heightPixels : dm.widthPixels;
    }

    public static int getLongSide(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return isLandscape(context) ? dm.widthPixels : dm.heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dpToPx(Context context, float dp) {
        // After the first call the cached density is used and the given context is ignored; e.g.
        // density 2.0 turns 10dp into (int) 20.5 = 20 px, rounding to nearest for positive dp.
        if (cachedDensity > 0) {
            return (int) (dp * cachedDensity + 0.5f);
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        cachedDensity = metrics.density;
        return (int) (dp * cachedDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the id of the platform's internal status_bar_height dimension by reflection;
            // any failure prints the trace and falls back to 25dp through dpToPx.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int height = Integer.parseInt(localClass
                    .getField("status_bar_height").get(localObject).toString());
            int resId = context.getResources().getDimensionPixelSize(height);
            statusBarHeight = resId;
        } catch (Exception e) {
            e.printStackTrace();
            statusBarHeight = dpToPx(context, 25);
        }
        return statusBarHeight;
    }
}
