package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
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
}
