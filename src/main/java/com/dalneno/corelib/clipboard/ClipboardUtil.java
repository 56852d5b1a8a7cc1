/*
 * Puts a share link, built from the resource id, on the clipboard as plain text labelled "share".
 */
package com.dalneno.corelib.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /** Puts the share link of the video on the clipboard. */
    public static void copyShareLink(Context context, int shareType, String resId) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // resId is appended to the query as it is, with no URL encoding.
        clipboard.setPrimaryClip(ClipData.newPlainText("share",
                "http://share.example/android/sharevideores.aspx?resid=" + resId));
    }
}
