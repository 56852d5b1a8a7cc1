/*
 * Shows a full-screen popup menu with one row per item over a dimmed background. Tapping a row
 * reports its index and text to the listener and closes the popup, and tapping anywhere else just
 * closes it. Each row's tag holds its index, and the tag 1000 marks the cancel row.
 */
package com.dalneno.corelib.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.videopaper.sdk.R;

public class BottomPopwindow extends PopupWindow implements View.OnClickListener {

    private String[] items;
    private Context context;

    private OnItemSelectedListener listener;

    /**
     * Read only once, by initViews from the constructor, so changing it later does not add the
     * cancel row.
     */
    private boolean showCancel = false;

    public BottomPopwindow(Context context, AttributeSet attrs) {
        // Builds a menu with no items, in which only the background closes it.
        this(context, attrs, new String[0], null);
    }

    /** A menu of the given items; the listener hears the one chosen. */
    public BottomPopwindow(Context context, AttributeSet attrs, String[] items, OnItemSelectedListener listener) {
        super(context, attrs);
        this.context = context;
        this.items = items;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View popwindowView = LayoutInflater.from(context).inflate(R.layout.view_bottom_popwindow_container, null);
        LinearLayout container = (LinearLayout) popwindowView.findViewById(R.id.layout_menu_container);
        for (int i = 0; i < items.length; i++) {
            View menuView = LayoutInflater.from(context).inflate(R.layout.view_bottom_popwindow_item, null);
            ((TextView) menuView.findViewById(R.id.tv_bottom_popwindow_menu_title)).setText(items[i]);
            // The tag is the row's index into items, and onClick uses it to report the chosen
            // value.
            menuView.setTag(i);
            menuView.setOnClickListener(this);
            container.addView(menuView);
        }
        // A click on the dimmed area outside the rows reaches this root listener and closes the
        // popup. The rows handle their own clicks.
        popwindowView.setOnClickListener(this);

        if (showCancel) {
            View menuView = LayoutInflater.from(context).inflate(R.layout.view_bottom_popwindow_cancle_item, null);
            ((TextView) menuView.findViewById(R.id.tv_bottom_popwindow_menu_title)).setText("");
            // 1000 marks the cancel row; it stays apart from the item indices as long as the menu
            // has no more than 1000 items.
            menuView.setTag(1000);
            menuView.setOnClickListener(this);
            container.addView(menuView);
        }

        setContentView(popwindowView);
        // Short side by long side fills the screen in portrait, and the translucent background
        // dims whatever lies behind the menu.
        setWidth(ScreenUtil.getShortSide(context));
        setHeight(ScreenUtil.getLongSide(context));
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.BottomPopwindowAnimation);
        // Lets the window extend past the screen bounds instead of being clipped to them.
        setClippingEnabled(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // An Integer tag is a row index or the cancel marker, and any other view, such as the
        // root, just closes the popup.
        if (tag != null && tag instanceof Integer) {
            int position = (int) tag;
            if (position == 1000) {
                dismiss();
            } else {
                if (listener != null) {
                    listener.onItemSelected(position, items[position]);
                }
                dismiss();
            }
        } else {
            dismiss();
        }

    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String value);
    }
}
