/*
 * Helpers for starting activities, opening links, showing or hiding the soft keyboard and showing
 * short toasts. The activity starters turn a null intent or a failed start into a toast posted
 * through AppContextHolder instead of an exception, and every such toast goes through showToast.
 * They differ in that startActivitySafely checks for a null context and adds
 * FLAG_ACTIVITY_NEW_TASK, while startActivityOrToast starts the intent as given.
 */
package com.dalneno.corelib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.videopaper.sdk.R;

public class SystemUtil {

    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse((url != null && !url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivitySafely(final Context context, Intent intent) {
        if (context == null) {
            // A null context returns silently, with no toast.
            return;
        }
        if (intent == null) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, R.string.dockbar_null_intent);
                }
            });
            return;
        }
        // The flag is added to the caller's own intent object, so the caller sees the change
        // afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, R.string.activity_not_found);
                }
            });

            Log.e("SystemUtil", e.getMessage());
        }
    }

    public static void startActivityOrToast(final Context context, Intent intent) {
        // The context is not checked here, and no task flag is added, so the intent starts exactly
        // as the caller built it.
        if (intent == null) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, R.string.dockbar_null_intent);
                }
            });
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, R.string.activity_not_found);
                }
            });

            e.printStackTrace();
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the keyboard with no extra show options.
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(Context context, int resId) {
        // A resource id of 0 means no message, so nothing is shown.
        if (resId == 0) {
            return;
        }
        Toast.makeText(context, context.getText(resId), Toast.LENGTH_SHORT).show();
    }
}
