/*
 * Sends a JSON POST on a worker thread. If no advertising ID is cached yet, it fetches one first.
 * It then adds default app and device fields to the caller's JSON without overwriting keys the
 * caller already set. Next it wraps the serialized object as the "params" field through
 * NetWorkHelper.log. Finally it enqueues the request on NetWorkHelper's shared client, with an
 * EncodedPostCallback that is given this task so the reply can reach listener.
 * NetWorkHelper.makeHttpPostRequest creates the task only after building httpClient, which run
 * depends on.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

final class EncodedPostTask implements Runnable {
    final Context context;
    final JSONObject params;
    final String url;
    final NetWorkListener listener;
    final boolean isCloudService;

    EncodedPostTask(Context context, JSONObject params, String url, NetWorkListener listener, boolean isCloudService) {
        this.context = context;
        this.params = params;
        this.url = url;
        this.listener = listener;
        this.isCloudService = isCloudService;
    }

    @Override // java.lang.Runnable
    public void run() {
        String advertisingId;
        // Tools.advertisingId is a shared static cache that is looked up only while it is empty.
        // getAdvertisingIdInfo blocks, so it must run off the main thread. A failure is swallowed
        // and leaves the cache empty, so the next task tries again.
        if (TextUtils.isEmpty(Tools.advertisingId)) {
            try {
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (advertisingIdInfo == null) {
                    advertisingId = null;
                } else {
                    advertisingId = advertisingIdInfo.getId();
                }
                Tools.advertisingId = advertisingId;
            } catch (Exception ignored) {
            }
        }
        // When params is null an empty object is used; otherwise the caller's own object is
        // modified in place.
        JSONObject postParams = this.params;
        if (postParams == null) {
            postParams = new JSONObject();
        }
        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, packageInfo stays null and versionName and versionCode
            // are left out.
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (Exception ignored) {
        }
        try {
            // Caller-supplied keys win for these five fields, while idfa, mac and the version
            // fields are always overwritten. One failing put ends the block and skips the fields
            // after it, but the request is still sent.
            if (!postParams.has("packageName")) {
                postParams.put("packageName", this.context.getPackageName());
            }
            if (!postParams.has("platform")) {
                postParams.put("platform", "android");
            }
            if (!postParams.has("_cloudApiVersion")) {
                postParams.put("_cloudApiVersion", 3);
            }
            if (!postParams.has("uId")) {
                postParams.put("uId", Tools.getUserId(this.context));
            }
            if (!postParams.has("dId")) {
                postParams.put("dId", Tools.getDeviceId(this.context));
            }
            postParams.put("idfa", Tools.advertisingId);
            postParams.put("mac", Tools.getMacAddress());
            if (packageInfo != null) {
                postParams.put("versionName", packageInfo.versionName);
                postParams.put("versionCode", packageInfo.versionCode);
            }
        } catch (Exception ignored) {
        }
        // the whole payload is sent as the native-encoded value of a single "params" field
        try {
            // postParams is reassigned only after the put succeeds, so if encoding fails the
            // unwrapped object is sent instead.
            JSONObject wrappedParams = new JSONObject();
            wrappedParams.put("params", NetWorkHelper.log(postParams.toString()));
            postParams = wrappedParams;
        } catch (Exception ignored) {
        }
        // Reads the static httpClient, which must already be non-null.
        FirebasePerfOkHttpClient.enqueue(NetWorkHelper.httpClient.newCall(new Request.Builder().addHeader("v", "3").url(this.url).post(RequestBody.create(NetWorkHelper.JSON_MEDIA_TYPE, postParams.toString())).build()), new EncodedPostCallback(this));
    }
}
