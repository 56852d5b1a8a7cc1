package com.dalneno.corelib.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A dialog with a progress bar from 0 to 100 and a message. */
public class ProgressBarDialog extends ProgressDialog {

    public ProgressBarDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        // Progress is counted in percent, from 0 to 100.
        setMax(100);
    }
}
