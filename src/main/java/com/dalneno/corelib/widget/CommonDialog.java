package com.dalneno.corelib.widget;

import android.app.Dialog;
import android.content.Context;

/** A dialog in the given theme that shows the view set on it. */
public class CommonDialog extends Dialog {

    /**
     * The theme is a style resource id, passed on to Dialog unchanged.
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }
}
