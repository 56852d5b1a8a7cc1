/*
 * Turns a Throwable into text and sends it as a JSON error report over HTTP POST. reportException
 * gathers the version name, stack trace and device info. reportError builds the JSON body inside a
 * runnable handed to ThreadUtil.execute, signs it with RequestSigner and posts it with
 * HttpPostTask.
 */
package com.dalneno.corelib.crash;

import android.content.Context;

import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.ThreadUtil;
import com.dalneno.corelib.net.RequestSigner;
import com.dalneno.corelib.net.http.HttpPostTask;
import com.dalneno.util.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // After the full trace, each cause in the chain is printed again on its own, walking
        // getCause until it returns null.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return writer.toString();
    }

    public static void reportError(final int errorType, final String errorInfo, final String appCrashTiming) {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                // A JSONException is only printed; the object is still serialized and sent with
                // whatever fields were put before the failure.
                try {
                    jsonObj.put("errortype", errorType);
                    jsonObj.put("errorsource", String.valueOf(errorType));
                    // Joins the two strings with three newlines, for example a version name, then
                    // a blank gap, then the stack trace and device text.
                    jsonObj.put("errorinfo", errorInfo + "\n\n\n" + appCrashTiming);
                    jsonObj.put("Interfacecode", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = jsonObj.toString();

                HashMap<String, String> map = new HashMap<String, String>();
                // The same map and JSON string passed to sign are then handed to execute, so
                // signing has to come before posting.
                RequestSigner.sign(map, json);

                HttpPostTask httpPostTask = new HttpPostTask("http://report.example/action.ashx/commonaction/4");
                httpPostTask.execute(map, json);
            }
        });
    }

    public static void reportException(Context context, int type, Throwable e) {
        String stackTraceErrorInfo = stackTraceToString(e);
        // Here the version name is passed as errorInfo, and the stack trace followed by device
        // info is passed as appCrashTiming.
        reportError(type, AndroidVersion.getVersionName(context, context.getPackageName()), stackTraceErrorInfo + "" + DeviceInfo.getDeviceInfo(context) + "");
    }

}
