/*
 * Loads one resource of each kind by its id in R and checks that it resolves to a resource of the
 * expected kind. The kinds are an animation, a formatted string, a layout with its views, an
 * attribute, a color, and the lock-screen item layout with its custom view class.
 */
package com.dalneno.videopaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.video.felink.videopaper.plugin.view.AppVideoDetailItemViewForLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt builds answer under the ids of the hand-written R, anim and attr included. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesResolveUnderTheHandWrittenIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AnimationUtils.loadAnimation(context, R.anim.anim_upvote) instanceof ScaleAnimation);
        // The argument is substituted into the string's format, so both the string and its
        // placeholder resolved.
        assertEquals("save_success_tips /sdcard", context.getString(R.string.save_success_tips, "/sdcard"));
        View popup = LayoutInflater.from(context).inflate(R.layout.view_top_popwindow_view, null);
        assertNotNull((TextView) popup.findViewById(R.id.tv_msg));
        assertEquals("attr", context.getResources().getResourceTypeName(R.attr.trimLength));
        // Opaque white, 0xFFFFFFFF, read as an int color.
        assertEquals(0xFFFFFFFF, context.getResources().getColor(R.color.white));
        assertTrue(LayoutInflater.from(context).inflate(R.layout.item_video_detail_data_rv_for_lock, null)
                .findViewById(R.id.item_video_detail) instanceof AppVideoDetailItemViewForLock);
    }
}
