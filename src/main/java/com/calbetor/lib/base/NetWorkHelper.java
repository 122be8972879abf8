/*
 * Entry points for HTTP requests that share one lazily created static OkHttpClient. Each method
 * first checks its context, URL and connectivity, and reports a bad argument or missing network to
 * the listener with code -1 without sending anything. The encoded POST hands its work to a new
 * thread running EncodedPostTask, while the plain POST and GET enqueue directly with their own
 * callbacks. Whichever method runs first creates the client: the encoded path builds one with no
 * proxy, the plain paths a default one, and every later call reuses it. The native methods come
 * from the "base" library, loaded when the class initializes.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.Proxy;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NetWorkHelper {

    /**
     * Set by the first request method that finds it null and read by EncodedPostTask.
     */
    static OkHttpClient httpClient = null;

    public static void makeHttpPostRequest(
            Context context, String url, JSONObject params, NetWorkListener listener) {
        // Defaults isCloudService to true.
        makeHttpPostRequest(context, true, url, params, listener);
    }

    public static void makeHttpPostRequest(
            Context context,
            boolean isCloudService,
            String url,
            JSONObject params,
            NetWorkListener listener) {
        // The listener may be null, in which case failures are reported to no one.
        if (context == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "unavailable params!");
            }
            return;
        }

        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "no network!");
            }
            return;
        }

        // Built before the thread starts because EncodedPostTask reads it. Proxy.NO_PROXY makes
        // this client ignore any system proxy.
        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder()
                    .proxy(Proxy.NO_PROXY)
                    .build();
        }

        // Runs on its own thread because EncodedPostTask makes blocking lookups before enqueueing.
        new Thread(new EncodedPostTask(context, params, url, listener, isCloudService)).start();
    }

    public static void makeHttpPostRequestWithoutEncry(
            Context context, String url, String params, NetWorkListener listener) {

        // A null params is rejected here, unlike the encoded path, which substitutes an empty
        // object.
        if (context == null || TextUtils.isEmpty(url) || params == null) {
            if (listener != null) {
                listener.onRequestFailed(-1, "unavailable params!");
            }
            return;
        }
        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "no network!");
            }
            return;
        }
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        // The params string is posted as given, with no added fields or wrapping.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params);
        Request request = new Request.Builder().url(url).post(body).build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new PlainPostCallback(listener));
    }

    public static void makeHttpGetRequestWithoutEncry(
            Context context, String url, NetWorkListener listener) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "unavailable url!");
            }
            return;
        }

        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "no network!");
            }
            return;
        }

        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }

        // With no method set, Request.Builder defaults to GET.
        Request request = new Request.Builder().url(url).build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new PlainGetCallback(listener));
    }

    /**
     * Returns true only when both a non-empty proxy host and a port other than -1 are found.
     * Example: http.proxyHost set to "h" with no http.proxyPort gives port -1 and so false. A
     * non-numeric port property makes parseInt throw NumberFormatException.
     */
    private static boolean hasSetProxy(Context context) {
        boolean hasSetProxy = true;

        String proxyHost;
        int proxyPort;
        boolean isICSOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (isICSOrLater) {
            proxyHost = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyHost = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        if (TextUtils.isEmpty(proxyHost)) {
            hasSetProxy = false;
        }
        if (proxyPort == -1) {
            hasSetProxy = false;
        }

        return hasSetProxy;
    }

    /**
     * Shared with EncodedPostTask, which posts its wrapped payload with this type.
     */
    static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");

    public static native String nativeKey();

    public static native String log(String input);

    public static native String log1(String input);

    static {
        // Loaded in the static initializer so the library is present before any native method is
        // called; if it cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("base");
    }
}
