package com.dalneno.net.http;

import android.content.Context;

import com.dalneno.apm.TimingInterceptor;
import com.video.felink.videopaper.plugin.api.LocaleHeaderInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's one HTTP client: every request carries the locale headers and is timed for the APM
 * report. When a server address is set (setServerAddress, or the system property
 * "videopaper.server" as host:port), every request goes there instead of to the host its URL
 * names, which stays in the Host header.
 */
public class HttpClientHelper {

    public static final TimingInterceptor TIMING = new TimingInterceptor();

    /**
     * One shared client for all calls, with 10 second connect and read limits. The timing
     * interceptor is a network interceptor, so it sees each request as sent, with its Host header.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(new LocaleHeaderInterceptor())
            .addNetworkInterceptor(TIMING)
            .build();

    /**
     * volatile, and newRequest reads it once into a local, so a single request never mixes two
     * addresses.
     */
    private static volatile String serverAddress = System.getProperty("videopaper.server");

    public static void setServerAddress(String hostAndPort) {
        serverAddress = hostAndPort;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /** A request to the URL, or to the server address with the URL's host in the Host header. */
    public static Request.Builder newRequest(String url) {
        HttpUrl named = HttpUrl.get(url);
        String address = serverAddress;
        if (address == null || address.isEmpty()) {
            return new Request.Builder().url(named);
        }
        // The address must be host or host:port; without a port, http's 80 applies. A malformed
        // address makes HttpUrl.get throw IllegalArgumentException.
        HttpUrl target = HttpUrl.get("http://" + address + "/");
        return new Request.Builder()
                .url(named.newBuilder().scheme("http").host(target.host()).port(target.port()).build())
                .header("Host", named.host());
    }

    /** GETs the URL; its body, or null when the request fails. */
    public static String sendGet(Context context, String url) {
        // IllegalArgumentException is caught as well, from a malformed URL or server address.
        try (Response response = client.newCall(newRequest(url).get().build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
