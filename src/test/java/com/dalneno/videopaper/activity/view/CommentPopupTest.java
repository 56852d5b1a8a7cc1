/*
 * Opens video 1 through SdkPage, shows its comment popup and calls the page's own send and delete
 * handlers. After each background round trip it checks the adapter and the comment counter. The
 * test signs in along the way, so tearDown signs out as well as closing the page.
 */
package com.dalneno.videopaper.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalneno.videopaper.sdk.R;
import com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comment popup of a page opened through the SDK, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentPopupTest {

    private SdkPage opened;

    @After
    public void tearDown() {
        // Closing the page stops its server and releases the SDK; logging out keeps this test's
        // sign-in from reaching later tests.
        opened.close();
        CommonKeepForReflect.logout();
    }

    /**
     * True once the adapter holds at least count items and the item at index count - 1 is present;
     * for count 2 it checks getItem(1).
     */
    private static boolean listed(VideoDetailView page, int count) {
        return page.commentAdapter.getItemCount() >= count && page.commentAdapter.getItem(count - 1) != null;
    }

    @Test
    public void popupListsTheCommentsSendsOneAfterSignInAndDeletesIt() throws Exception {
        opened = new SdkPage(1, "/files/video1.mp4");
        final VideoDetailView page = opened.page;
        page.showCommentPopup();
        SdkPage.await(() -> listed(page, 1));
        assertEquals("Calm.", page.commentAdapter.getItem(0).content);

        page.commentEditInput.setText("Lovely");
        // Sending while signed out leads to a sign-in, which the next assertion confirms.
        page.onSendComment();
        assertTrue(SessionHelper.isLoggedIn());
        page.onSendComment();
        // Waits until the signed-in user's follow info has loaded before the remaining sends.
        SdkPage.await(() -> page.userFollowInfoBean != null);
        page.commentEditInput.setText("");
        page.onSendComment();
        page.commentEditInput.setText("Lovely");
        page.onSendComment();
        SdkPage.await(() -> listed(page, 2));
        assertEquals("Lovely", page.commentAdapter.getItem(1).content);
        final TextView count = (TextView) page.findViewById(R.id.tv_comment_statistics);
        // The counter shows the first comment plus the one sent here.
        assertEquals("2", count.getText().toString());

        // The first argument is the id the page was opened with.
        page.getPresenter().deleteComment("1", page.commentAdapter.getItem(1).commentId);
        SdkPage.await(() -> "1".equals(count.getText().toString()));
        assertEquals("1", count.getText().toString());
        assertEquals("Calm.", page.commentAdapter.getItem(0).content);
    }
}
