package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the APICloud engine's web view, which can't be had here: the current window of an
 * Activity, into which modules insert their views. It shows no web page.
 */
public class UZWebView extends RelativeLayout {

    public UZWebView(Activity activity) {
        super(activity);
    }
}
