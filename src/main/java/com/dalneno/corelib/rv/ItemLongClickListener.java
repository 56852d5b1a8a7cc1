/*
 * Long-press callback whose return value the adapter passes back as consumed.
 */
package com.dalneno.corelib.rv;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项长按监听器.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(ViewGroup parent, View v, int item, long i);
}
