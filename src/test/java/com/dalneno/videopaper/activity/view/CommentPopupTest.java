package com.dalneno.videopaper.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneno.net.http.HttpClientHelper;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.nd.hilauncherdev.kitset.util.reflect.CommonKeepForReflect;
import com.uzmap.pkg.uzcore.uzmodule.ScriptHost;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** The comment popup of a page opened through the SDK, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentPopupTest {

    private StandInServer server;

    @After
    public void tearDown() {
        HttpClientHelper.setServerAddress(null);
        server.stop();
        VideoPaperSdkManager.getInstance().release();
        CommonKeepForReflect.logout();
    }

    private VideoDetailView openPage() throws Exception {
        server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScriptHost host = new ScriptHost(activity, new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, new PrintStream(new ByteArrayOutputStream(), true));
        host.run(Arrays.asList("VideoModule addEventListener {}", "VideoModule open {\"data\": \"[{\\\"id\\\":1,"
                + "\\\"videoUrl\\\":\\\"http://files.example/v.mp4\\\",\\\"user\\\":{},\\\"course\\\":{}}]\"}", "wait 1000"));
        ViewGroup window = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (VideoDetailView) window.findViewById(R.id.item_video_detail);
    }

    private void await(VideoDetailView page, int count) throws Exception {
        for (int i = 0; i < 200 && (page.commentAdapter.getItemCount() < count || page.commentAdapter.getItem(count - 1) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void popupListsTheCommentsSendsOneAfterSignInAndDeletesIt() throws Exception {
        VideoDetailView page = openPage();
        page.showCommentPopup();
        await(page, 1);
        assertEquals("Calm.", page.commentAdapter.getItem(0).content);

        page.commentEditInput.setText("Lovely");
        page.onSendComment();
        assertTrue(SessionHelper.isLoggedIn());
        page.onSendComment();
        for (int i = 0; i < 200 && page.userFollowInfoBean == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        page.commentEditInput.setText("");
        page.onSendComment();
        page.commentEditInput.setText("Lovely");
        page.onSendComment();
        await(page, 2);
        assertEquals("Lovely", page.commentAdapter.getItem(1).content);
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_comment_statistics)).getText().toString());

        page.getPresenter().deleteComment("1", page.commentAdapter.getItem(1).commentId);
        TextView count = (TextView) page.findViewById(R.id.tv_comment_statistics);
        for (int i = 0; i < 200 && !"1".equals(count.getText().toString()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1", count.getText().toString());
        assertEquals("Calm.", page.commentAdapter.getItem(0).content);
    }
}
