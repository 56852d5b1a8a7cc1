/*
 * Extends EditText with two hooks: each selection change reaches an optional listener after the
 * base class has handled it. When click-state mode is on, the hint turns one color while pressed
 * and another on release.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalneno.videopaper.sdk.R;


public class TaggedEditText extends EditText {

    /**
     * Null until setOnSelectionChangedListener is called; until then, selection callbacks are
     * skipped.
     */
    private OnSelectionChangedListener mSelectionChangedListener;

    public TaggedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener l) {
        this.mSelectionChangedListener = l;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * Off by default; only when true does onTouchEvent recolor the hint.
     */
    private boolean mHasClickState = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHasClickState) {
            // Only ACTION_DOWN and ACTION_UP change the hint color; moves and other actions leave
            // it as it is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.setHintTextColor(this.getContext().getResources().getColor(R.color.download_red));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    this.setHintTextColor(this.getContext().getResources().getColor(R.color.common_title_light));
                    break;
                }
            }
        }

        // The event always reaches the base class, so focus, cursor and editing work the same
        // whatever the click state.
        return super.onTouchEvent(event);
    }

    public boolean isHasClickState() {
        return mHasClickState;
    }

    public void setHasClickState(boolean hasClickState) {
        mHasClickState = hasClickState;
    }
}
