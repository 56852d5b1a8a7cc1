/*
 * Sets up how the status bar and navigation bar look. with() returns a Builder bound to an
 * Activity's window, and Builder.apply builds a StatusBarHelper and runs applyTint once. applyTint
 * first tries vendor dark-icon flags by reflection, then the API 23 light status bar flag, then
 * the KitKat or Lollipop translucency path, which can pad an action bar and add a colored view
 * over the status bar area. darkModeApplied, set by the vendor hooks, skips both the light status
 * bar step and that view. The static helpers give the status bar height and switch a window to a
 * transparent status bar on their own.
 */
package com.dalneno.corelib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

    private int minApi;
    private Window window;
    private boolean darkFont = false;
    private boolean translucentStatus = false;
    private boolean translucentNavigation = false;
    private boolean padActionBar = false;
    private View actionBarView;
    private boolean fillStatusBar;
    /**
     * -1 means no color was chosen; it then means transparent for the system bars and no
     * background for the added view.
     */
    private int statusBarColor;
    private View statusBarView;
    private Drawable backgroundDrawable;

    /**
     * Set only when a reflective vendor dark-mode call completes; it then blocks
     * applyLightStatusBar and the added status bar view.
     */
    private boolean darkModeApplied = false;

    private StatusBarHelper(int minApi, Window window, boolean darkFont, boolean translucentStatus, boolean translucentNavigation,
                            boolean padActionBar, View actionBarView, boolean fillStatusBar, int statusBarColor, Drawable backgroundDrawable) {
        this.minApi = minApi;
        this.window = window;
        this.darkFont = darkFont;
        this.translucentStatus = translucentStatus;
        this.translucentNavigation = translucentNavigation;
        this.padActionBar = padActionBar;
        this.actionBarView = actionBarView;
        this.fillStatusBar = fillStatusBar;
        this.statusBarColor = statusBarColor;
        this.backgroundDrawable = backgroundDrawable;
    }

    public static boolean isBelowKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    private void applyTint() {
        if (isBelowKitKat()) {
            return;
        }
        // Runs before the version paths so that darkModeApplied is known before either path
        // decides whether to add the status bar view.
        applyLegacyTint();
        // API 21 and above take the Lollipop path; the KitKat branch covers only API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyLollipopTint();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyKitKatTint();
        }
    }


    private void applyLegacyTint() {
        // The vendor hooks go first, so when one of them succeeds the API 23 light flag is not
        // applied on top.
        applyVendorDarkMode();
        applyLightStatusBar();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyLightStatusBar() {
        if (darkModeApplied) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only dark icons are handled; with darkFont false the window's current flags are left as
        // they are.
        if (darkFont) {
            // OR-ing keeps the decor view's existing visibility bits;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window color its own bars, and color 0
            // makes the status bar fully transparent.
            int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyKitKatTint() {
        Window w = window;
        WindowManager.LayoutParams winParams = w.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // The flag is set or cleared explicitly, so a false option also removes translucency that
        // was already on the window.
        if (this.translucentStatus) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        w.setAttributes(winParams);

        if (this.padActionBar) {
            padActionBarView(this.actionBarView);
        }

        // The added view fills the status bar area only when no vendor dark mode was applied.
        if (this.fillStatusBar && !darkModeApplied) {
            addStatusBarView(w.getContext(), (ViewGroup) w.getDecorView());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyLollipopTint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window w = this.window;
        // The current bits are read first and only added to, then written back after the action
        // bar padding step, so existing visibility flags are kept.
        int systemUiVisibilityFlags = w.getDecorView().getSystemUiVisibility();

        // -1 means no color was set
        if (this.translucentStatus || this.statusBarColor != -1) {
            // Either option lets content lay out behind the status bar; with no color chosen the
            // bar becomes transparent, e.g. statusBarColor -1 gives Color.TRANSPARENT.
            systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            w.setStatusBarColor(this.statusBarColor == -1 ? Color.TRANSPARENT : this.statusBarColor);
        }
        if (this.translucentNavigation) {
            systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            // The navigation bar takes the same color as the status bar, with the same -1 to
            // transparent rule.
            w.setNavigationBarColor(this.statusBarColor == -1 ? Color.TRANSPARENT : this.statusBarColor);
        }

        if (this.padActionBar) {
            padActionBarView(this.actionBarView);
        }
        w.getDecorView().setSystemUiVisibility(systemUiVisibilityFlags);
        if (this.fillStatusBar && !darkModeApplied) {
            addStatusBarView(w.getContext(), (ViewGroup) w.getDecorView());
        }
    }

    @IntRange(from = 0, to = 75)
    public static int getStatusBarHeight(Context context) {
        // Returns 0 below API 19, or when the android status_bar_height dimension id is not found;
        // otherwise that dimension in pixels.
        if (isBelowKitKat()) {
            return 0;
        }

        context = context.getApplicationContext();
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }

        return result;
    }

    private void applyVendorDarkMode() {
        try {
            // The field-flag hook is tried first and the setExtraFlags hook only if it throws; if
            // both throw, darkModeApplied stays false and the API 23 flag is used instead.
            setMeizuDarkMode(darkFont);
        } catch (Exception e) {
            try {
                setMiuiDarkMode(darkFont);
            } catch (Exception ignore) {
            }
        }
    }

    private void setMiuiDarkMode(boolean dark) throws Exception {
        Window window = this.window;
        Class clazz = window.getClass();
        Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        // The same flag is passed as the mask to setExtraFlags, so only that bit is set for dark
        // icons or cleared for light ones.
        int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);

        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        darkModeApplied = true;
    }


    private void setMeizuDarkMode(boolean dark) throws Exception {
        WindowManager.LayoutParams params = this.window.getAttributes();
        Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
        Field darkFlag = clazz.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        // The flag constant and the current flag field are both read from the window's
        // LayoutParams object.
        int darkFlagValue = darkFlag.getInt(params);
        Field meizuFlags = clazz.getDeclaredField("meizuFlags");
        meizuFlags.setAccessible(true);
        int originalValue = meizuFlags.getInt(params);
        // Dark icons OR the flag bit in and light icons clear it; every other bit of the field is
        // kept.
        if (dark) {
            meizuFlags.set(params, originalValue |= darkFlagValue);
        } else {
            meizuFlags.set(params, originalValue & ~darkFlagValue);
        }
        // Reached only if none of the reflective steps threw.
        darkModeApplied = true;
    }

    private void addStatusBarView(Context context, ViewGroup decorView) {
        statusBarView = new View(context);
        // A full-width view as tall as the status bar, pinned to the top of the decor view; every
        // call adds a new view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        // A drawable wins over the color; with neither the view has no background.
        if (this.backgroundDrawable != null) {
            statusBarView.setBackgroundDrawable(this.backgroundDrawable);
        } else if (this.statusBarColor != -1) {
            statusBarView.setBackgroundColor(this.statusBarColor);
        }
        decorView.addView(statusBarView);
    }

    private void padActionBarView(final View actionBar) {
        if (actionBar == null) {
            // A null action bar fails at once, not later inside the posted runnable.
            throw new IllegalArgumentException("'actionBarView' cannot be null.");
        }

        // The change runs later from the view's message queue; the status bar height is added to
        // the current top padding, e.g. 8px padding and a 24px bar give 32px.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                int actionBarPaddingTop = actionBar.getPaddingTop();
                actionBarPaddingTop += getStatusBarHeight(actionBar.getContext());
                actionBar.setPadding(
                        actionBar.getPaddingLeft(),
                        actionBarPaddingTop,
                        actionBar.getPaddingRight(),
                        actionBar.getPaddingBottom()
                );
                // Throws if the view has no layout params; a height of MATCH_PARENT or
                // WRAP_CONTENT (negative) is left as it is, and the padding makes room.
                if (actionBar.getLayoutParams().height >= 0) {
                    // A fixed 56px height becomes 80px with a 24px bar, so the area below the new
                    // padding keeps its earlier size.
                    actionBar.getLayoutParams().height += StatusBarHelper.getStatusBarHeight(actionBar.getContext());
                }
            }
        });
    }

    public static Builder with(Activity activity) {
        // The returned Builder is bound to the activity's window; nothing changes until apply() is
        // called.
        return new Builder().fromActivity(activity);
    }

    /**
     * Separate from the Builder. Returns true once a branch completes; false below API 14, when
     * the flag field is not found, or when a step throws.
     */
    public static boolean setTranslucent(Window window) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int FLAG_TRANSLUCENT_STATUS = WindowManager.LayoutParams.class.getField("FLAG_TRANSLUCENT_STATUS").getInt(WindowManager.LayoutParams.class);
                int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS").getInt(WindowManager.LayoutParams.class);
                int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.class.getField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").getInt(View.class);
                int SYSTEM_UI_FLAG_LAYOUT_STABLE = View.class.getField("SYSTEM_UI_FLAG_LAYOUT_STABLE").getInt(View.class);
                // From API 23 on, translucency is cleared in favour of a transparent status bar
                // the window draws itself, with content laid out beneath it; the decor view's
                // visibility bits are replaced, not merged.
                window.clearFlags(FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                Window.class.getMethod("setStatusBarColor", Integer.TYPE).invoke(window, Color.TRANSPARENT);
                return true;
            } else if (Build.VERSION.SDK_INT >= 19) {
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                // On API 19 to 22 only the translucent status window flag is added.
                Object localField = localLayoutParams.getClass().getField("FLAG_TRANSLUCENT_STATUS").getInt(localLayoutParams);
                window.addFlags((Integer) localField);
                return true;
            } else if (Build.VERSION.SDK_INT >= 14) {
                View rootView = window.getDecorView();
                // On API 14 to 18 the transparent background flag is looked up by name and applied
                // only if it exists as an int field.
                Field[] mFields = View.class.getDeclaredFields();
                Field mField = null;
                for (Field field : mFields) {
                    if (field.getName().equals("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND")) {
                        mField = field;
                        break;
                    }
                }
                if (mField != null && mField.getType() == Integer.TYPE) {
                    int value = mField.getInt(null);
                    Class<?> clazz = rootView.getClass();
                    Method method = clazz.getMethod("setSystemUiVisibility", Integer.TYPE);
                    method.invoke(rootView, value);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static class Builder {
        private int minApi = -1;
        private Window window;
        private boolean darkFont = false;
        private boolean translucentStatus = false;
        private boolean translucentNavigation = false;
        private boolean padActionBar = false;
        private View actionBarView;
        private boolean fillStatusBar;
        /**
         * -1 keeps the no-color meaning used by the helper.
         */
        private int statusBarColor = -1;
        private Drawable backgroundDrawable;

        public Builder fromActivity(@NonNull Activity activity) {
            window = activity.getWindow();
            return this;
        }

        public Builder setDarkFont(boolean flag) {
            darkFont = flag;
            return this;
        }

        /**
         * e.g. with(activity).setDarkFont(true).apply() on API 23 with no vendor hook sets the
         * light status bar flag, and the Lollipop path then keeps that bit because it leaves
         * color, translucency and padding untouched.
         */
        public void apply() {
            // The helper runs when minApi is -1 or above the device API level; the default of -1
            // meets the first case.
            if (minApi == -1 || minApi > Build.VERSION.SDK_INT) {
                new StatusBarHelper(minApi, window, darkFont, translucentStatus,
                        translucentNavigation, padActionBar, actionBarView, fillStatusBar,
                        statusBarColor, backgroundDrawable).applyTint();
            }
        }
    }
}
