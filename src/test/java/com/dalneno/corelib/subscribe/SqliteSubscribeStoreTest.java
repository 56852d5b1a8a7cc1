/*
 * Tests the SqliteSubscribeStore singleton. Calling insertIfAbsent twice stores a video only once.
 * isSubscribed and findByVideoId find the video by its id, and getAll lists it once. insert
 * returns true for a new video. The test sets AppContextHolder's context before touching the
 * store.
 */
package com.dalneno.corelib.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteSubscribeStoreTest {

    /**
     * Counts the matching videoIds in getAll rather than just checking for presence, so a
     * duplicated row would show up as 2.
     */
    private static int listed(String videoId) {
        int found = 0;
        for (VideoInfo video : SqliteSubscribeStore.getInstance().getAll()) {
            if (videoId.equals(video.videoId)) found++;
        }
        return found;
    }

    @Test
    public void keepsFindsAndListsASubscribedVideoOnce() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Checked before inserting, so the later true comes from this test's insert.
        assertFalse(SqliteSubscribeStore.getInstance().isSubscribed("501"));
        VideoInfo video = VideoInfo.create("501", "7", "http://t/501.png", "http://v/501.mp4", "Harbour", "", "h501", "");
        SqliteSubscribeStore.getInstance().insertIfAbsent(video);
        // The second call with the same video adds no row, so listed("501") stays at 1.
        SqliteSubscribeStore.getInstance().insertIfAbsent(video);
        assertTrue(SqliteSubscribeStore.getInstance().isSubscribed("501"));
        assertEquals("Harbour", SqliteSubscribeStore.getInstance().findByVideoId("501").videoTitle);
        assertEquals(1, listed("501"));

        // Video 502 has an empty thumbnail URL and is still inserted, and listed once.
        assertTrue(SqliteSubscribeStore.getInstance().insert(VideoInfo.create("502", "7", "", "http://v/502.mp4", "Pier", "", "h502", "")));
        assertEquals(1, listed("502"));
    }
}
