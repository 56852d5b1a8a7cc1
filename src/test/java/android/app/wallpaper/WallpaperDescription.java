package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * method signatures, which the Android 15 jar lacks; with it on the test classpath the shadow loads.
 */
public final class WallpaperDescription {
}
