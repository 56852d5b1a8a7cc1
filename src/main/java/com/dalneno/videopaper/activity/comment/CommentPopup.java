/*
 * Popup window, built through PopupBuilder, that shows a black background whose opacity comes from
 * the builder's alpha. The builder's anchor view becomes the popup's content, and the popup is
 * always focusable. Each show method first shows the window and then darkens the background.
 * Dismissal resets the background to fully transparent before any caller-supplied dismiss listener
 * runs. The background starts as a transparent ColorDrawable, which applyBackgroundAlpha later
 * recolours.
 */
package com.dalneno.videopaper.activity.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalneno.corelib.rv.BaseRecyclerViewHolder;

/**
 * 弹出框
 */
public class CommentPopup extends PopupWindow {

    /**
     * Opacity applied on show. The constructor replaces it with the builder's alpha, which
     * defaults to 0, so the background stays transparent unless that field is set.
     */
    private float showAlpha = 1.0f;

    private float dimAmount = 1.0f;

    private boolean dimEnabled = false;

    private Context context;
    private BaseRecyclerViewHolder holder;

    public CommentPopup(PopupBuilder builder) {
        // The builder's anchor becomes the content view. Size must be set on the builder first,
        // because its width and height are read with no null check.
        super(builder.anchor, builder.size.width, builder.size.height, true);
        holder = BaseRecyclerViewHolder.wrapView(builder.anchor);
        this.dimAmount = builder.dimAmount;
        this.dimEnabled = builder.dimEnabled;
        this.context = builder.context;
        setAnimationStyle(builder.animationStyle);
        showAlpha = builder.alpha;
        setOutsideTouchable(builder.outsideTouchable);
        // A ColorDrawable background is needed because applyBackgroundAlpha recolours only
        // ColorDrawable instances.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setSoftInputMode(builder.softInputMode);
        // Passing null still installs the wrapper, so the background reset on dismiss happens even
        // if no listener is ever set.
        setOnDismissListener(null);
    }

    @Override
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        // Every call wraps the given listener, so the reset runs first and the caller's callback
        // second; a later call replaces the earlier wrapper.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                applyBackgroundAlpha(0f);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        applyBackgroundAlpha(showAlpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
        applyBackgroundAlpha(showAlpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        super.showAsDropDown(anchor, xOff, yOff, gravity);
        applyBackgroundAlpha(showAlpha);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        applyBackgroundAlpha(showAlpha);
    }

    /**
     * 改变背景透明度
     */
    private void applyBackgroundAlpha(float alpha) {
        try {
            Drawable drawable = this.getBackground();
            if (drawable instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) drawable;
                // Maps 0..1 onto 0..255 by truncation and clamps input outside that range: 0.5
                // gives 127, 1.2 gives 306 clamped to 255, and -0.1 gives -25 clamped to 0.
                int alphaColor = (int) (alpha * 255f);
                alphaColor = alphaColor < 0 ? 0 : alphaColor;
                alphaColor = alphaColor > 255 ? 255 : alphaColor;
                colorDrawable.setColor(Color.argb(alphaColor, 0, 0, 0));
                this.setBackgroundDrawable(colorDrawable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 弹出框构建类
     */
    public static class PopupBuilder {
        View anchor;
        float alpha = 0f;
        ViewGroup.LayoutParams size;
        Context context;
        int animationStyle;
        float dimAmount = 0f;
        boolean dimEnabled = false;
        boolean outsideTouchable = true;
        int softInputMode = 1;

        public PopupBuilder(Context context) {
            this.context = context;
        }

        public PopupBuilder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public PopupBuilder setSize(int width, int height) {
            this.size = new ViewGroup.LayoutParams(width, height);
            return this;
        }

        //动画的资源id
        public PopupBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        /**
         * Setting a dim amount also turns dimming on; the builder has no separate switch for it.
         */
        public PopupBuilder setDimAmount(float dimAmount) {
            this.dimEnabled = true;
            this.dimAmount = dimAmount;
            return this;
        }

        public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupBuilder setSoftInputMode(int softInputMode) {
            this.softInputMode = softInputMode;
            return this;
        }

        public CommentPopup build() {
            return new CommentPopup(this);
        }

    }
}
