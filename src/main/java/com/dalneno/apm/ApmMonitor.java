/*
 * Collects network-request records for the SDK and hands them to EventReporter on ThreadPool's
 * serial worker. start sets up once per process, guarded by the started flag. It refreshes the
 * stored app version and, when a network is up, schedules a first flush of pending events ten
 * seconds later. It also registers a connectivity receiver that flushes again on later switches to
 * Wi-Fi. reportEvent wraps one record in a list and queues its upload on the same serial worker,
 * so uploads and flushes run one at a time in the order they were queued.
 */
package com.dalneno.apm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.dalneno.util.DeviceInfo;
import com.dalneno.util.SdkConfig;
import com.dalneno.util.ThreadPool;

import java.util.ArrayList;

public class ApmMonitor {

    /**
     * Measurements of one request. Numeric fields start at -1 so a field never set differs from a
     * real zero. toString joins every field as name:value pairs ending in semicolons, e.g.
     * "proxy:null;host:a.com;...;countryCode:null;".
     */
    public static class EventRecord {

        public String proxy;
        public String host;
        public String path;
        public String serverIp;
        public String clientIp;
        /**
         * TimingInterceptor sets 10 when Wi-Fi is active and 30 otherwise.
         */
        public int netMode = -1;
        /**
         * TimingInterceptor sets 0 for a connect timeout and 1 for every other reported failure.
         */
        public int pingState = -1;
        public int connectTime = -1;
        public int transTime = -1;
        public int errCode = -1;
        public long requestLength = -1;
        public long responseLength = -1;
        public String divideVersion;
        public long requestTime = -1;
        public String resultCode;
        public String countryCode;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("proxy:").append(proxy);
            sb.append(";host:").append(host);
            sb.append(";path:").append(path);
            sb.append(";serverIP:").append(serverIp);
            sb.append(";clientIP:").append(clientIp);
            sb.append(";netMode:").append(netMode);
            sb.append(";pingState:").append(pingState);
            sb.append(";connectTime:").append(connectTime);
            sb.append(";transTime:").append(transTime);
            sb.append(";errCode:").append(errCode);
            sb.append(";requestLength:").append(requestLength);
            sb.append(";responseLength:").append(responseLength);
            sb.append(";divideVersion:").append(divideVersion);
            sb.append(";requestTime:").append(requestTime);
            sb.append(";resultCode:").append(resultCode);
            sb.append(";countryCode:").append(countryCode);
            sb.append(";");
            return sb.toString();
        }
    }

    /**
     * Set on the first start call and never cleared, so later calls skip all setup, including the
     * receiver registration.
     */
    private static boolean started;

    /**
     * 初始化
     */
    public static void start(final Context context, int pid, String channelId) {
        if (!started) {
            started = true;
            // When the installed app version differs from the stored one, this stores the new
            // version and clears the terminal id.
            SdkConfig.resetDeviceVersionIfChanged(context);
            if (DeviceInfo.isNetworkAvailable(context)) {
                // 第一次上报延时10s
                Handler mainHandler = new Handler(context.getMainLooper());
                // The delay is 1000 * 10 = 10,000 ms on the main looper. The flush itself is then
                // passed to the serial pool so the network work leaves the main thread. Without a
                // network at start nothing is scheduled here, and the receiver's Wi-Fi trigger is
                // the next chance to flush.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadPool.runSerial(new Runnable() {
                            @Override
                            public void run() {
                                // The request time is saved only when postPendingEvents reports
                                // success.
                                if (EventReporter.postPendingEvents(context)) {
                                    EventReporter.saveRequestTime(context, System.currentTimeMillis());
                                }
                            }
                        });
                    }
                }, 1000 * 10);
            }
            // Registered whether or not a network was available, so a later connection can still
            // trigger a flush.
            registerConnectivityReceiver(context);
        }
    }

    private static BroadcastReceiver connectivityReceiver;

    public static void reportEvent(final Context context, EventRecord record) {
        // A record whose host contains "apmweb" is dropped without upload. A null record, or one
        // with an empty host, skips this check and is still queued.
        if (record != null && !TextUtils.isEmpty(record.host)) {
            if (record.host.contains("apmweb")) {
                return;
            }
        }
        // The parameter is copied into a final local so the anonymous Runnable can capture it.
        final EventRecord record1 = record;
        ThreadPool.runSerial(new Runnable() {
            @Override
            public void run() {
                ArrayList<EventRecord> list = new ArrayList<EventRecord>();
                list.add(record1);
                EventReporter.uploadEvents(context, list);
            }
        });
    }

    private static void registerConnectivityReceiver(final Context appContext) {
        // wasWifi remembers whether the previous broadcast found Wi-Fi active on a connected
        // network. firstChange stays true until one broadcast has been handled. For this sticky
        // action the first broadcast arrives right after registration, so it only records state.
        connectivityReceiver = new BroadcastReceiver() {

            private boolean wasWifi = false;

            private boolean firstChange = true;

            @Override
            public void onReceive(final Context context, Intent intent) {

                // Flushes only on a transition into Wi-Fi after the first broadcast, e.g. mobile
                // to Wi-Fi or offline to Wi-Fi. A repeated Wi-Fi broadcast while already on Wi-Fi
                // does nothing.
                if (DeviceInfo.isWifiActive(appContext) && !wasWifi) {
                    // 断网重连成功或从2G/3G网络状态变为wifi状态也上报数据一次
                    if (!firstChange) {
                        ThreadPool.runSerial(new Runnable() {
                            @Override
                            public void run() {
                                EventReporter.postPendingEvents(appContext);
                            }
                        });
                    }
                }

                // Updated after the check so the next broadcast compares against this one. With no
                // network it resets to false, so coming back on Wi-Fi counts as a transition.
                if (DeviceInfo.isNetworkAvailable(context)) {
                    wasWifi = DeviceInfo.isWifiActive(appContext);
                } else {
                    wasWifi = false;
                }
                firstChange = false;
            }
        };
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(connectivityReceiver, filter);
    }
}
