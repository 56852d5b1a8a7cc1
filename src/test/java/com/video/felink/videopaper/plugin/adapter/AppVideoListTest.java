/*
 * Sets up a video-detail adapter for each of three list types against the StandIn server that the
 * rule starts for each test. It then checks what each list's loader reports: the number of items
 * for the status list, and the page record count for the tag and hot lists.
 */
package com.video.felink.videopaper.plugin.adapter;

import static org.junit.Assert.assertEquals;

import com.dalneno.corelib.config.ConfigConstants;
import com.dalneno.videopaper.activity.view.VideoListParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The app's video lists, each loaded from the stand-in by its list type and parameter. */
@RunWith(RobolectricTestRunner.class)
public class AppVideoListTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Starts from the builder's default VideoListParams and overwrites only listType and listParam
     * before setup, so every other field keeps its default.
     */
    private static AppVideoVideoDetailAdapter list(int type, String param) {
        AppVideoVideoDetailAdapter adapter = new AppVideoVideoDetailAdapter(RuntimeEnvironment.getApplication(), 0);
        VideoListParams config = new VideoListParams.Builder().build();
        config.listType = type;
        config.listParam = param;
        adapter.setup(config, false, null, null);
        return adapter;
    }

    @Test
    public void listsAskForTheirStatusAndKeepTheServersRecordCount() {
        assertEquals(3, list(ConfigConstants.TYPE_RESOURCES_BY_STATUS, "1").createLoader().dataList.size());
        // The tag parameter names two ids in one string. The check reads recordCount from the page
        // info rather than counting dataList, so it tests the total the server reports.
        assertEquals(2, list(ConfigConstants.TYPE_TAG, "11,12").createLoader().getPageInfo().recordCount);
        assertEquals(3, list(ConfigConstants.TYPE_HOT, null).createLoader().getPageInfo().recordCount);
    }
}
