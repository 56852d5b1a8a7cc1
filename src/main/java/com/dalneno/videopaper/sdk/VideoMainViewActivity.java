/*
 * Hosts the video list as a full-screen window. It makes the status bar transparent, obtains
 * storage-write permission on API 23 and later, then initialises the SDK and attaches the list
 * view through WindowManager. Lifecycle callbacks forward to the VideoPaperSdkManager singleton,
 * and destruction removes the window view and releases the manager.
 */
package com.dalneno.videopaper.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.video.dalneno.videopaper.plugin.reflect.VideoPlayerListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VideoMainViewActivity extends Activity {

    private VideoPlayerListView videoListView;
    private Handler handler = new Handler();
    private List<View> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean result is ignored; on versions with no supported path the status bar stays
        // as it is.
        translucentStatusBar(getWindow());

        // Request code 1000 is matched in onRequestPermissionsResult, and no view is created until
        // the user answers.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            initView();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (1000 == requestCode) {
            // The permission is checked again instead of reading grantResults; a refusal closes
            // the activity.
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                initView();
            }
        }
    }

    private void initView() {

        // The manager's init runs only once per manager instance. Because release replaces the
        // singleton, it runs again after each onDestroy.
        VideoPaperSdkManager.getInstance().init(getApplicationContext(), 108774);
        setContentView(R.layout.activity_main_viewpager);

        // Each call asks the plugin for a new list view and marks the manager as showing, which
        // the forwarding in onResume and onPause depends on.
        videoListView = VideoPaperSdkManager.getInstance().getVideoListView(this);

        // Without a view, the activity shows only its layout and onDestroy skips cleanup.
        if (null == videoListView) return;
        videoListView.setAttachedActivity(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;  //Set window type
        params.format = PixelFormat.TRANSPARENT;   //Set Image format
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;   //Not focusable
        params.width = WindowManager.LayoutParams.MATCH_PARENT;   //Set width
        params.height = WindowManager.LayoutParams.MATCH_PARENT;  //Set Height
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;


        // The list view becomes its own application window over the activity, not part of the
        // content layout. FLAG_NOT_FOCUSABLE stops that window from taking key focus. It must be
        // removed before the activity goes away, which onDestroy does.
        windowManager.addView(videoListView, params);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager forwards this to the list view only while it is marked showing.
        VideoPaperSdkManager.getInstance().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPaperSdkManager.getInstance().onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup happens only if initView obtained a view; release also clears the manager
        // singleton.
        if (videoListView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(videoListView);
            VideoPaperSdkManager.getInstance().release();
        }
    }

    /**
     * 透明通知栏
     *
     * @param window
     */
    public static boolean translucentStatusBar(Window window) {
        // Picks a path by API level and reads every flag and method through reflection. Returns
        // true only when a branch applied its flags. Returns false below API 14, when the API 14
        // field is missing, or on any reflection error.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Field FLAG_TRANSLUCENT_STATUS = WindowManager.LayoutParams.class.getField("FLAG_TRANSLUCENT_STATUS");
                int trans = (Integer)FLAG_TRANSLUCENT_STATUS.get(WindowManager.LayoutParams.class);
                Field FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                int drawSysFla = (Integer)FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.get(WindowManager.LayoutParams.class);

                Field SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.class.getField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int layoutFull = (Integer)SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.get(View.class);
                Field SYSTEM_UI_FLAG_LAYOUT_STABLE = View.class.getField("SYSTEM_UI_FLAG_LAYOUT_STABLE");
                int layoutSta = (Integer)SYSTEM_UI_FLAG_LAYOUT_STABLE.get(View.class);

                window.clearFlags(trans);
                // Layout stable plus layout fullscreen lets content draw under the status bar.
                // Drawing system bar backgrounds lets the colour set below take effect, and 0
                // makes it fully transparent.
                window.getDecorView().setSystemUiVisibility(layoutSta | layoutFull);
                window.addFlags(drawSysFla);

                Method setStatusBars = Window.class.getMethod("setStatusBarColor", int.class);
                setStatusBars.invoke(window, 0);
                return true;
            }

            if (Build.VERSION.SDK_INT >= 19) {
                WindowManager.LayoutParams params = window.getAttributes();
                Field FLAG_TRANSLUCENT_STATUS = params.getClass().getField("FLAG_TRANSLUCENT_STATUS");
                int trans = FLAG_TRANSLUCENT_STATUS.getInt(params);
                // On API 19 to 22 only the translucent status flag is used, and no colour is set.
                window.addFlags(trans);
                return true;
            }

            if (Build.VERSION.SDK_INT >= 14) {
                View layout = window.getDecorView();
                Field field = null;
                // API 14 to 18 has no public flag for this, so the field is searched by name and
                // applied only if it exists as an int.
                for (Field f : View.class.getDeclaredFields()) {
                    if (f.getName().equals("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND")) {
                        field = f;
                        break;
                    }
                }
                if (null != field && field.getType() == Integer.TYPE) {
                    int value = field.getInt(null);
                    Method method = layout.getClass().getMethod("setSystemUiVisibility", int.class);
                    method.invoke(layout, value);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
