package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.dalneno.videopaper.activity.msg.MessageView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.video.dalneno.videopaper.plugin.reflect.PluginHandlerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Example host, doing the APICloud engine's part and no more: it loads the modules that a
 * module.json names ([{"name": ..., "class": ...}]) by class name, creates each with the web view of
 * one Activity window, and runs a script of JS calls, printing every callback.
 * A script line is "Module method {JSON params}"; "wait MS" lets MS milliseconds pass; "#" starts a comment.
 * It also does the part of a launcher that loads the plug-in: "launcher Class.method [JSON arguments]" calls
 * that method of the plug-in's ReflectTool or ViewReflectTool (see launch).
 */
public class ScriptHost {

    /** Lets time pass on the main thread, running what falls due. */
    public interface Clock {
        void idle(long ms);
    }

    private final Activity activity;
    private final Clock clock;
    private final PrintStream out;
    private final Map<String, UZModule> modules = new LinkedHashMap<>();
    private final List<Thread> started = new ArrayList<>();

    public ScriptHost(Activity activity, File moduleJson, Clock clock, PrintStream out) throws IOException, JSONException {
        this.activity = activity;
        this.clock = clock;
        this.out = out;
        UZWebView webView = new UZWebView(activity);
        activity.setContentView(webView);
        JSONArray list = new JSONArray(new String(Files.readAllBytes(moduleJson.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            try {
                modules.put(entry.getString("name"), (UZModule) Class.forName(entry.getString("class"))
                        .getConstructor(UZWebView.class).newInstance(webView));
            } catch (ReflectiveOperationException | LinkageError e) {
                out.println(entry.getString("name") + ": not loaded: " + e);
            }
        }
    }

    public void run(List<String> script) {
        for (String line : script) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
            if ("wait".equals(parts[0])) {
                settle(Long.parseLong(parts[1]));
            } else if ("launcher".equals(parts[0])) {
                launch(parts[1], parts.length > 2 ? parts[2] : "[]");
            } else {
                call(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "{}");
            }
        }
        settle(0);
        for (UZModule module : modules.values()) {
            module.onClean();
        }
    }

    private void call(String module, String method, String params) {
        final String name = module + "." + method;
        UZModule target = modules.get(module);
        if (target == null) {
            out.println(name + ": no such module");
            return;
        }
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        try {
            UZModuleContext context = new UZModuleContext(activity, new JSONObject(params), new UZModuleContext.Callback() {
                @Override
                public void call(JSONObject ret, boolean flag) {
                    out.println(name + " -> " + ret + " " + flag);
                }
            });
            target.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(target, context);
        } catch (InvocationTargetException e) {
            out.println(name + " threw " + e.getCause());
        } catch (ReflectiveOperationException | JSONException e) {
            out.println(name + ": " + e);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) started.add(thread);
        }
    }

    /**
     * Runs what is due, waits (two seconds at most) for the threads that calls started, such as a
     * snapshot's, then lets ms pass. Pool threads that outlive their task are not waited for.
     */
    private void settle(long ms) {
        clock.idle(0);
        long deadline = System.currentTimeMillis() + 2000;
        for (Thread thread : started) {
            try {
                thread.join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        started.clear();
        clock.idle(ms);
    }

    /**
     * Calls the named method of ReflectTool or ViewReflectTool (on its getInstance() when it is not
     * static) whose other parameters take the given arguments: each Context parameter gets the
     * window's activity and each Handler the launcher's, which prints the messages it gets. The
     * result is printed; a MessageView's view is shown in the window, and its handler gets the
     * activity's resume, pause and destroy as MSG_ACTIVITY_* messages.
     */
    private void launch(String target, String arguments) {
        int dot = target.indexOf('.');
        try {
            Class<?> type = Class.forName("com.video.dalneno.videopaper.plugin.reflect." + target.substring(0, dot));
            JSONArray values = new JSONArray(arguments);
            for (Method method : type.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                int given = 0;
                for (Class<?> parameter : types) {
                    if (!Context.class.isAssignableFrom(parameter) && parameter != Handler.class) given++;
                }
                if (!method.getName().equals(target.substring(dot + 1)) || given != values.length()) continue;
                Object[] params = new Object[types.length];
                for (int i = 0, next = 0; i < types.length; i++) {
                    params[i] = Context.class.isAssignableFrom(types[i]) ? activity
                            : types[i] == Handler.class ? launcherHandler : convert(types[i], values.get(next++));
                }
                Object self = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                Object result = method.invoke(self, params);
                if (result instanceof MessageView) show((MessageView) result);
                out.println(target + " -> " + (result instanceof MessageView ? "MessageView" : String.valueOf(result)));
                return;
            }
            out.println(target + ": no such method for " + arguments);
        } catch (InvocationTargetException e) {
            out.println(target + " threw " + e.getCause());
        } catch (ReflectiveOperationException | JSONException | RuntimeException e) {
            out.println(target + ": " + e);
        }
    }

    private final Handler launcherHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            out.println("launcher <- message " + msg.what);
        }
    };

    private static Object convert(Class<?> type, Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (type == int.class) return ((Number) value).intValue();
        if (type == long.class) return ((Number) value).longValue();
        if (type == boolean.class) return value;
        if (type == long[].class || type == int[].class) {
            JSONArray list = (JSONArray) value;
            long[] longs = new long[list.length()];
            int[] ints = new int[list.length()];
            for (int i = 0; i < list.length(); i++) {
                longs[i] = list.getLong(i);
                ints[i] = list.getInt(i);
            }
            return type == long[].class ? longs : ints;
        }
        return String.valueOf(value);
    }

    private void show(final MessageView view) {
        if (view.resultView != null) {
            activity.addContentView(view.resultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (view.pluginHandler == null) return;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private void send(Activity which, int what) {
                if (which == activity) view.pluginHandler.sendEmptyMessage(what);
            }

            @Override
            public void onActivityResumed(Activity which) {
                send(which, PluginHandlerInterface.MSG_ACTIVITY_RESUME);
            }

            @Override
            public void onActivityPaused(Activity which) {
                send(which, PluginHandlerInterface.MSG_ACTIVITY_PAUSE);
            }

            @Override
            public void onActivityDestroyed(Activity which) {
                send(which, PluginHandlerInterface.MSG_ACTIVITY_DESTROY);
                which.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity which, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity which) {
            }

            @Override
            public void onActivityStopped(Activity which) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity which, Bundle state) {
            }
        });
    }
}
