/*
 * ToggleButton that remembers the checked-change listener it was given. setCheckSilent can then
 * detach it, call setChecked, and attach it again, so programmatic toggles do not reach the
 * listener.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * 可静默设置选中状态（不触发OnCheckedChangeListener）的ToggleButton
 */
public class CustomToggleButton extends ToggleButton {

    /**
     * Copy of the listener last passed in, since CompoundButton exposes no public getter for it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToggleButton(Context context) {
        super(context);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckSilent(boolean checked) {
        // Uses super to clear the listener, because going through the override would also wipe the
        // saved copy.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Reattaches the saved listener, which is null if none was ever set.
        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
