/*
 * An OkHttp interceptor that builds an ApmMonitor.EventRecord for each request and reports it only
 * when the request fails. Before proceeding it reads the route of the live connection for proxy,
 * host and server IP. It appends any POST fields stored through putPostData under the same URL,
 * then parks the record in pendingRecords keyed by that URL. A non-2xx response fills the timing
 * and error fields and reports. A thrown exception leaves the entry for onError, which a caller
 * invokes with the URL. Both paths clear that URL's entries through removeRecord.
 */
package com.dalneno.apm;

import android.text.TextUtils;
import android.util.Log;

import com.dalneno.util.DeviceInfo;
import com.dalneno.util.SdkConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.RealInterceptorChain;
import org.apache.http.conn.ConnectTimeoutException;

public class TimingInterceptor implements Interceptor {

    // 缓存请求中包含post的请求数据
    private Map<String, String> postData = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The key must equal request.url().toString() for the matching request, or intercept will not
     * find the fields.
     */
    public void putPostData(String key, String dataFields) {
        if (postData == null) {
            postData = new HashMap<String, String>();
        }
        postData.put(key, dataFields);
    }

    /**
     * Records of in-flight requests keyed by URL, so onError can still find one after proceed
     * throws. A second in-flight request to the same URL replaces the first one's entry.
     */
    private Map<String, ApmMonitor.EventRecord> pendingRecords = Collections.synchronizedMap(new HashMap<String, ApmMonitor.EventRecord>());

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        long startTime = System.currentTimeMillis();
        ApmMonitor.EventRecord tempRecord = new ApmMonitor.EventRecord();
        String key = null;
        // Any failure in this block is caught, for instance when the chain has no connection yet.
        // The request still proceeds with a partly filled record, and key may stay null.
        try {
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            RealConnection countStream = (RealConnection) realChain.connection();
            Route route = countStream.route();
            // 记录服务器的ip等地址信息
            InetSocketAddress socketAddress = (InetSocketAddress) route.proxy().address();
            InetAddress address = route.socketAddress().getAddress();
            if (socketAddress != null) {
                tempRecord.proxy = socketAddress.getHostName() + ":" + socketAddress.getPort();
            }
            tempRecord.requestTime = startTime;
            // 服务器的主机名
            tempRecord.host = address.getHostName();
            key = request.url().toString();
            tempRecord.path = request.url().toString();
            // post请求会将请求数据缓存到postData中，需要将其拼到path中
            String postField = postData == null ? null : postData.get(key);
            if (!TextUtils.isEmpty(postField)) {
                tempRecord.path = tempRecord.path + "  " + "post:" + postField;
            }
            tempRecord.serverIp = address.getHostAddress();
            // A null body counts as 0. OkHttp's contentLength gives -1 when the length is unknown.
            tempRecord.requestLength = request.body() == null ? 0 : request.body().contentLength();
            if (SdkConfig.getAppContext() != null) {
                // Without an app context from SdkConfig.init, netMode and divideVersion keep their
                // defaults.
                tempRecord.netMode = DeviceInfo.isWifiActive(SdkConfig.getAppContext()) ? 10 : 30;
                tempRecord.divideVersion = SdkConfig.getDeviceVersion(SdkConfig.getAppContext());
            }
            if (!TextUtils.isEmpty(key)) {
                if (pendingRecords == null) {
                    pendingRecords = new HashMap<String, ApmMonitor.EventRecord>();
                }
                pendingRecords.put(key, tempRecord);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            try {
                long endTime = System.currentTimeMillis();
                // Sent-to-received time becomes connectTime, and the rest of the elapsed time
                // becomes transTime. Example: start 1000, sent 1010, received 1210, end 1250 gives
                // connectTime 200 and transTime 250 - 200 = 50.
                long stream = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                tempRecord.connectTime = (int) stream;
                tempRecord.transTime = (int) ((endTime - startTime) - stream);
                tempRecord.errCode = response.code();
                tempRecord.responseLength = response.body() == null ? 0 : response.body().contentLength();
                tempRecord.pingState = 1;
                ApmMonitor.reportEvent(SdkConfig.getAppContext(), tempRecord);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Runs after any response, successful or not. It is not reached when proceed throws.
        removeRecord(key);
        return response;
    }

    /**
     * Completes and reports the record parked by intercept. A connect timeout sets connectTime to
     * 10,000 ms with pingState 0. A read timeout sets transTime to 10,000 ms with pingState 1. Any
     * other exception only sets pingState 1. Fields not set here keep what intercept stored. An
     * unknown key reports nothing, but finally still clears both maps for it.
     */
    public void onError(Exception e, String key) {
        try {
            ApmMonitor.EventRecord tempRecord = pendingRecords == null ? null : pendingRecords.get(key);
            if (tempRecord != null) {
                if (e instanceof ConnectTimeoutException) {
                    // 连接超时
                    tempRecord.connectTime = 10 * 1000;
                    tempRecord.pingState = 0;
                } else if (e instanceof SocketTimeoutException) {
                    // 读取超时
                    tempRecord.transTime = 10 * 1000;
                    tempRecord.pingState = 1;
                } else {
                    tempRecord.pingState = 1;
                }
                ApmMonitor.reportEvent(SdkConfig.getAppContext(), tempRecord);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            removeRecord(key);
        }
    }

    private void removeRecord(String key) {
        try {
            // A null or empty key, as left when setup in intercept failed early, removes nothing.
            if (TextUtils.isEmpty(key)) {
                return;
            }

            if (pendingRecords != null && pendingRecords.containsKey(key)) {
                pendingRecords.remove(key);
            }

            if (postData != null && postData.containsKey(key)) {
                postData.remove(key);
            }

            if (postData != null && pendingRecords != null && postData.size() != 0) {
                Log.e("xxxxx", "map size:" + pendingRecords.size() + ":" + postData.size());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

}
