/*
 * Sets up one video page the way a host app would. It starts a fresh server seeded from seed.json,
 * points the HTTP client at it, and grants storage permission on a connected wifi network. A
 * ScriptHost then runs the example module's VideoModule lines against a plain activity. The page
 * is looked up in the window the open call adds. close undoes the server and SDK state, and the
 * tests close each page before opening the next.
 */
package com.dalneno.videopaper.activity.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.dalneno.net.http.HttpClientHelper;
import com.dalneno.videopaper.sdk.R;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.uzmap.pkg.uzcore.uzmodule.ScriptHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** A video page opened through the example host's VideoModule on wifi, against a started server stand-in. */
class SdkPage {

    final StandInServer server;
    final VideoDetailView page;

    SdkPage(int id, String videoPath) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reports back.
        server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's idle calls advance Robolectric's main looper by the given milliseconds, and
        // its printed output is discarded.
        ScriptHost host = new ScriptHost(activity, new File("src/main/module.json"), new ScriptHost.Clock() {
            @Override
            public void idle(long ms) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            }
        }, new PrintStream(new ByteArrayOutputStream(), true));
        // The open argument is JSON whose data is itself a JSON string holding one item: the id, a
        // videoUrl on this server, and empty user and course objects. The three lines run in
        // order.
        host.run(Arrays.asList("VideoModule addEventListener {}", "VideoModule open {\"data\": \"[{\\\"id\\\":" + id + ","
                + "\\\"videoUrl\\\":\\\"http://" + server.getAddress() + videoPath + "\\\",\\\"user\\\":{},\\\"course\\\":{}}]\"}", "wait 1000"));
        // The open call's window is the first child of the activity's content view, and the page
        // is found inside it by id.
        ViewGroup window = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = (VideoDetailView) window.findViewById(R.id.item_video_detail);
    }

    /** Runs the main looper while background work finishes, until the condition holds or six seconds pass. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 20 ms sleep plus a looper idle; on timeout it just returns, so
        // callers assert the condition afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    void close() {
        // The address is cleared first, then the server stopped and the SDK singleton released, so
        // nothing still points at the stopped port when the next page opens.
        HttpClientHelper.setServerAddress(null);
        server.stop();
        VideoPaperSdkManager.getInstance().release();
    }
}
