/*
 * Wraps an AlertDialog with a title, a message, a negative cancel button and a positive confirm
 * button. Each tap is forwarded to one OnButtonClickListener together with the button's view.
 */
package com.dalneno.corelib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A question with a cancel and a confirm button. */
public class ConfirmDialog {

    public interface OnButtonClickListener {
        void onConfirm(android.view.View view);

        void onCancel(android.view.View view);
    }

    private final AlertDialog dialog;
    /**
     * Read inside the click handlers at tap time, so a listener set after construction still
     * applies. While it is null, a tap only closes the dialog.
     */
    private OnButtonClickListener listener;

    public ConfirmDialog(Context context, String title, String message, String cancelText, String confirmText) {
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the clicked button's constant, here BUTTON_NEGATIVE, so
                        // getButton returns the cancel button's view.
                        if (listener != null) listener.onCancel(dialog.getButton(which));
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is BUTTON_POSITIVE here, so the confirm button's view is passed.
                        if (listener != null) listener.onConfirm(dialog.getButton(which));
                    }
                }).create();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
