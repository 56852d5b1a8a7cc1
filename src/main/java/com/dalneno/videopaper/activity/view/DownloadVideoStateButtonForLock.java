/*
 * Subclass of DownloadVideoStateButton that passes its constructor arguments and initData straight
 * to the parent and adds no behavior of its own.
 */
package com.dalneno.videopaper.activity.view;

import android.content.Context;
import android.util.AttributeSet;

public class DownloadVideoStateButtonForLock extends DownloadVideoStateButton {
    public DownloadVideoStateButtonForLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
