/*
 * Builds a dialog whose only content is a vertical list of text rows, one per item the dispatcher
 * returns from buildShareItems for its own type, in that order. Each row shows the item's label
 * with its icon on the left. A tap passes the item, the dialog's context and the data to the
 * dispatcher's share, then dismisses the dialog, so one dialog serves one share.
 */
package com.dalneno.corelib.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalneno.corelib.share.channel.ShareDispatcher;
import com.dalneno.corelib.share.item.ShareItem;

/**
 * Lists the dispatcher's share items for one piece of data; a tapped item is shared through the
 * dispatcher, and the dialog closes.
 */
public class ShareDialog<T> extends Dialog {

    public ShareDialog(Context context, final T data, final ShareDispatcher<T> dispatcher) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels, used for both the row padding and the icon gap: at density 2.0 it is
        // 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final ShareItem item : dispatcher.buildShareItems(dispatcher.getType())) {
            TextView view = new TextView(context);
            view.setText(item.label);
            view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            view.setCompoundDrawablePadding(padding);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatcher.share(item, getContext(), data);
                    dismiss();
                }
            });
            list.addView(view);
        }
        setContentView(list);
    }
}
