/*
 * Builds an AlertDialog step by step. The nested Builder creates one CustomDialog as soon as it
 * exists, and each setter writes straight into that instance, so setters may come in any order.
 * create only hands that instance back.
 */
package com.dalneno.corelib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A dialog with an optional icon, a title, a message or a view of the caller's, and two buttons. */
public class CustomDialog extends AlertDialog {

    /**
     * Protected, so code outside this package and its subclasses gets an instance through the
     * Builder.
     */
    protected CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final CustomDialog dialog;

        public Builder(Context context) {
            dialog = new CustomDialog(context);
        }

        public Builder setIcon(int iconResId) {
            dialog.setIcon(iconResId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /** A null view leaves the title and message alone. */
        public Builder setContentView(View view) {
            // setView replaces the message area with the caller's view, so skipping null keeps any
            // earlier setContentView in place.
            if (view != null) dialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /**
         * Returns the instance made in the constructor, not a new one. Two calls give the same
         * object, and setters called after create still change it.
         */
        public CustomDialog create() {
            return dialog;
        }
    }
}
