/*
 * Tests VideoPaperProvider.queryMaxSetCount against a content provider registered under the
 * primary package's ".videopaper" authority. While neither the package nor the provider is
 * present, the count is Integer.MAX_VALUE. Once both exist, the count comes from the "maxSetCount"
 * row of WallpaperAppProvider's cursor, and that cursor must be closed by the time the call
 * returns.
 */
package com.dalneno.corelib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dalneno.corelib.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VideoPaperProviderTest {

    /** The wallpaper app's settings provider, as the installed app answers it. */
    public static class WallpaperAppProvider extends ContentProvider {
        /**
         * Keeps the most recent cursor returned by query so the test can check that the caller
         * closed it. It is static because Robolectric creates the provider instance, not the test.
         */
        static MatrixCursor lastCursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Rows are NAME/RESULT pairs. Only maxSetCountPath gets rows; any other path gets an
            // empty cursor. The "soundOn" row comes first, and the test still expects 3, which
            // shows the value is picked by NAME rather than taken from the first row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"NAME", "RESULT"});
            if (uri.getPath().equals(VideoPaperProvider.maxSetCountPath)) {
                cursor.addRow(new Object[]{"soundOn", 1});
                cursor.addRow(new Object[]{"maxSetCount", 3});
            }
            // Stores the cursor and returns it in one step, so lastCursor is always the one the
            // caller read.
            return lastCursor = cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void maxSetCountComesFromTheInstalledAppsProviderAndIsUnlimitedWithoutOne() {
        assertEquals(Integer.MAX_VALUE, VideoPaperProvider.queryMaxSetCount(RuntimeEnvironment.getApplication()));
        PackageInfo app = new PackageInfo();
        app.packageName = AppConfig.primaryPackage;
        // The package is installed before the provider is built under the authority primaryPackage
        // + ".videopaper"; the second query needs both to be in place.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Robolectric.buildContentProvider(WallpaperAppProvider.class).create(AppConfig.primaryPackage + ".videopaper");
        assertEquals(3, VideoPaperProvider.queryMaxSetCount(RuntimeEnvironment.getApplication()));
        assertTrue(WallpaperAppProvider.lastCursor.isClosed());
    }
}
