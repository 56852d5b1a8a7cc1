/*
 * Shows a short message as a 25 dp strip across the top of the screen for about two seconds. It
 * uses a system overlay window when the overlay permission is granted, and a toast otherwise. The
 * constructor does all the work in order: it inflates the view, adds it to the WindowManager and
 * schedules its removal, so nothing else needs to be called.
 */
package com.dalneno.corelib.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.PermissionUtil;
import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.videopaper.sdk.R;

public class TopPopwindow {

    private Context context;
    private WindowManager windowManager;
    private String message;
    /**
     * init runs inside the constructor, so these color fields are still null when createView reads
     * them, and the default colors apply.
     */
    private String backgroundColor;
    private String textColor;

    private View view;

    public TopPopwindow(Context context, String message) {
        this.context = context;
        this.message = message;
        init();
    }

    /**
     * Returns false when the overlay was shown, and true for a null anchor or when it falls back
     * to a toast. The instance is not kept, because its removal is already scheduled.
     */
    public static boolean show(View anchor, String message) {
        if (anchor == null) {
            return true;
        }

        if (PermissionUtil.canDrawOverlays(anchor.getContext())) {
            TopPopwindow topPopwindow = new TopPopwindow(anchor.getContext(), message);
        } else {
            ToastUtils.showToastWithContext(anchor.getContext(), message);
            return true;
        }

        return false;
    }

    private void init() {
        createView();
        addToWindow();
        scheduleRemoval();
    }

    private void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.view_top_popwindow_view, null);
        if (!TextUtils.isEmpty(backgroundColor)) {
            view.setBackgroundColor(Color.parseColor(backgroundColor));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.common_title_dark));
        }

        if (!TextUtils.isEmpty(textColor)) {
            ((TextView) view.findViewById(R.id.tv_msg)).setTextColor(Color.parseColor(textColor));
        }
        ((TextView) view.findViewById(R.id.tv_msg)).setText(message);
    }

    private void addToWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY, and older releases use
        // TYPE_SYSTEM_ERROR.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        int pxHeight = ScreenUtil.dpToPx(context, 25);
        // Level 19 is the first release with the translucent status flag, so only newer devices
        // get it.
        if (Integer.parseInt(Build.VERSION.SDK) >= 19) {
            // translucent_status|hardware_accelerated|not_focusable
            layoutParams.flags = 0x05000008;
        } else {
            // hardware_accelerated|not_focusable
            layoutParams.flags = 0x01000008;
        }
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.windowAnimations = R.style.TopPopwindowAnimation;
        layoutParams.width = ScreenUtil.getShortSide(context);
        layoutParams.height = pxHeight;
        // 1 is the value of PixelFormat.RGBA_8888.
        layoutParams.format = 1;
        // Exceptions from addView are not caught here, so they pass through the constructor to
        // show.
        windowManager.addView(view, layoutParams);
    }

    private void scheduleRemoval() {
        // After 2000 ms the view is removed, and any exception, such as from a view that is
        // already detached, is caught and printed.
        AppContextHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (windowManager != null && view != null) {
                        windowManager.removeView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }
}
