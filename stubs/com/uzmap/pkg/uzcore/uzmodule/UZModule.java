package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class, which can't be had here. The engine
 * creates each module with the web view of the window it runs in and calls its
 * jsmethod_name(UZModuleContext) methods; the views a module inserts go into that window.
 */
public class UZModule {

    protected final Activity mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    public Activity context() {
        return mContext;
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.addView(view, params);
    }

    /** The stand-in has one window and no scrolling page, so fixedOn and fixed change nothing. */
    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        mWebView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }

    /** Called by the engine when the window the module runs in goes away. */
    protected void onClean() {
    }
}
