package com.dalneno.corelib.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of an error or loading view; while something loads, dots after the text count up. */
public class WarningInfoTextView extends TextView {

    private String processText;
    private int dots;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Cycles from 0 to 3 dots: Loading, Loading., Loading.., Loading...
            dots = (dots + 1) % 4;
            StringBuilder text = new StringBuilder(processText);
            for (int i = 0; i < dots; i++) text.append('.');
            // Calls the super method directly, since this class's override would cancel the tick.
            WarningInfoTextView.super.setText(text, BufferType.NORMAL);
            postDelayed(this, 500);
        }
    };

    public WarningInfoTextView(Context context) {
        super(context);
    }

    public WarningInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text with counting dots until another text is set. */
    public void startProcess(String text) {
        removeCallbacks(tick);
        processText = text;
        // -1, so the first tick shows the text with no dots.
        dots = -1;
        tick.run();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Setting any other text stops the dots.
        removeCallbacks(tick);
        super.setText(text, type);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so a detached view does not keep posting.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
