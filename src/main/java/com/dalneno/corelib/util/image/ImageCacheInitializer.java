package com.dalneno.corelib.util.image;

import android.content.Context;

import com.dalneno.corelib.util.time.IntervalGuard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageCacheInitializer {

    /** Readies the image loader and its caches, unless the application has already. */
    public static void init(Context context) {
        // ImageLoader takes one init; this check leaves an existing configuration in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(ImageOptions.defaultOptions).build());
        }
    }

    /** True when the tag was recorded less than intervalMillis ago. */
    public static boolean checkInterval(long intervalMillis, String tag) {
        // Inverted: true while still inside the interval, so callers skip the action. A tag never
        // recorded gives false.
        return !IntervalGuard.isElapsed(intervalMillis, tag);
    }

    public static void recordTag(String tag) {
        // Stores the current time under the tag, restarting its interval.
        IntervalGuard.markTime(tag);
    }
}
