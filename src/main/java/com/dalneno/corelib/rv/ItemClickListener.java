/*
 * Receives item clicks: parent, clicked view, adapter position and view id.
 */
package com.dalneno.corelib.rv;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项点击监听器.
 */
public interface ItemClickListener {
    void onItemClick(ViewGroup parent, View v, int item, int tag);
}
