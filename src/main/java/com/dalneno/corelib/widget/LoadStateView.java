/*
 * Covers a list with one of three looks: hidden, a spinner, or an error image with a cause text
 * and a retry button. The constructor builds the four children in code and starts hidden.
 * updateState then sets each child's visibility from the state number. A retry tap goes to
 * OnRetryListener, and the error code stored beforehand picks the method, so call setErrorCode
 * before the error state is shown. The retry button's error-state visibility is kept in its own
 * field so that later updateState calls keep it.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalneno.videopaper.sdk.R;

/**
 * Covers a list while it loads (state 1) or when it failed (state 2: an image, the cause and a retry
 * button); state 0 hides it. With the error code ERROR_NOTHING the retry asks for onNothingReload.
 */
public class LoadStateView extends LinearLayout {

    public static final int STATE_HIDE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    /** The list is empty rather than failed. */
    public static final int ERROR_NOTHING = 0;

    public interface OnRetryListener {
        void onReload();

        void onNothingReload();
    }

    private final ProgressBar progress;
    private final ImageView errorImage;
    private final TextView errorCause;
    private final Button retry;
    private OnRetryListener retryListener;
    /**
     * Starts at -1, not ERROR_NOTHING, so until setErrorCode is called a retry tap goes to
     * onReload.
     */
    private int errorCode = -1;
    /**
     * Remembered so that updateState(STATE_ERROR) restores the caller's choice, for example GONE,
     * instead of forcing the button visible.
     */
    private int retryVisibility = VISIBLE;

    public LoadStateView(Context context) {
        this(context, null);
    }

    public LoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        // A clickable view consumes touches, so taps on the cover don't fall through to the list
        // under it.
        setClickable(true);
        progress = new ProgressBar(context);
        errorImage = new ImageView(context);
        errorImage.setImageResource(R.drawable.frame_viewfacotry_net_break_img);
        errorCause = new TextView(context);
        errorCause.setTextColor(getResources().getColor(R.color.white));
        errorCause.setText(R.string.frame_viewfacotry_net_break_text);
        retry = new Button(context);
        retry.setText(R.string.frame_viewfacotry_net_slowly_reflesh_btn);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing. The listener is read at tap time, so it may
                // be set after construction.
                if (retryListener == null) return;
                if (errorCode == ERROR_NOTHING) retryListener.onNothingReload();
                else retryListener.onReload();
            }
        });
        addView(progress);
        addView(errorImage);
        addView(errorCause);
        addView(retry);
        // Every child gets its visibility here before the view is first laid out, so all four
        // start GONE.
        updateState(STATE_HIDE);
    }

    public void updateState(int state) {
        setVisibility(state == STATE_HIDE ? GONE : VISIBLE);
        progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        int error = state == STATE_ERROR ? VISIBLE : GONE;
        errorImage.setVisibility(error);
        errorCause.setVisibility(error);
        // Only the error state shows the button, and then with the stored visibility. For example,
        // after setRetryButtonVisibility(GONE), updateState(STATE_ERROR) shows the image and cause
        // but no button.
        retry.setVisibility(state == STATE_ERROR ? retryVisibility : GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The retry button's visibility in the error state. */
    public void setRetryButtonVisibility(int visibility) {
        retryVisibility = visibility;
        // The error image is VISIBLE only in the error state, so its visibility tells whether the
        // change must be applied now. In other states only the stored value changes.
        if (errorImage.getVisibility() == VISIBLE) retry.setVisibility(visibility);
    }

    public void setBackgroundTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setErrorImage(int resId) {
        errorImage.setImageResource(resId);
    }

    public void setErrorCause(String cause) {
        errorCause.setText(cause);
    }
}
