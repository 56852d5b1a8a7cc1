package com.video.dalneno.videopaper.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.video.dalneno.videopaper.plugin.action.WallpaperSetter;

/**
 * Takes the VIEW intents of the two action schemes (R.string.action_scheme, action_scheme_lock)
 * and hands their URI to WallpaperSetter; it shows nothing.
 */
public class PluginUriDispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter(this, getIntent().getDataString());
        // Finishes right after handing on the URI, whatever the answer, so no screen stays up.
        finish();
    }

    /** @return WallpaperSetter.handleUri's answer: 0 handled, -1 a bad request, -2 not a wallpaper request */
    public static int filter(Context context, String dataString) {
        // A null or empty data string is refused as -1 without being parsed.
        if (TextUtils.isEmpty(dataString)) {
            return -1;
        }
        return WallpaperSetter.handleUri(context, Uri.parse(dataString));
    }
}
