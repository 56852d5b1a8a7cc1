/*
 * Shows the given strings as a tappable list in an AlertDialog and reports the tapped position
 * with its text. cancelable decides whether back or an outside tap may close it.
 */
package com.dalneno.corelib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A list of choices; a tap on one tells its position and text. */
public class ListItemDialog {

    public interface OnItemClickListener {
        void onItemClick(int position, String itemText);
    }

    private final AlertDialog dialog;

    public ListItemDialog(Context context, final String[] items, final OnItemClickListener listener, boolean cancelable) {
        dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is the tapped row's index into items: tapping the second row gives
                // position 1 and items[1]. A null listener ignores the tap.
                if (listener != null) listener.onItemClick(which, items[which]);
            }
        }).setCancelable(cancelable).create();
    }

    public void show() {
        dialog.show();
    }
}
