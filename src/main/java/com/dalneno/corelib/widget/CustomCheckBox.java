/*
 * CheckBox that keeps its own copy of the checked-change listener. setCheckSilent can then detach
 * it, change the state, and reattach it, so programmatic changes do not notify the listener.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 可静默设置选中状态（不触发OnCheckedChangeListener）的CheckBox
 */
public class CustomCheckBox extends CheckBox {

    /**
     * Mirror of the listener last set, kept because CompoundButton offers no public getter for it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckSilent(boolean checked) {
        // Calls super directly, because the override would also overwrite the stored copy with
        // null.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Restores the saved listener; if none was ever set, null is restored.
        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
