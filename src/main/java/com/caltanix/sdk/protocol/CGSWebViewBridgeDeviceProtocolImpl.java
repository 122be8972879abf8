/*
 * Answers the page's device queries and actions for the given Activity. Two methods build JSON
 * objects of device and screen facts. The other two parse a JSON param and start an activity,
 * returning null on success or a CGSWebError with a description. Any exception on those two paths,
 * from a bad param to a failed start, is caught and turned into that error.
 */
package com.caltanix.sdk.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeDeviceProtocol;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.webviewutil.CGSWebError;
import com.caltanix.sdk.webviewutil.CGSWebJsonUtils;
import com.google.gson.JsonObject;

/** The web view's own device protocol. */
public class CGSWebViewBridgeDeviceProtocolImpl implements CGSWebViewBridgeDeviceProtocol {

    @Override
    public JsonObject getDeviceInfoWithResponseCallback(Activity activity) {
        JsonObject info = new JsonObject();
        info.addProperty("platform", "android");
        info.addProperty("deviceName", DeviceUtils.getDeviceName());
        info.addProperty("osVersion", DeviceUtils.getOsVersion());
        // This is the game's language code, not the system locale.
        info.addProperty("language", LanguageResourceUtils.getGameLanguageCode());
        info.addProperty("appVersion", DeviceUtils.getGameVersionName(activity));
        return info;
    }

    @Override
    public JsonObject getScreenStateWithResponseCallback(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        JsonObject state = new JsonObject();
        state.addProperty("width", metrics.widthPixels);
        state.addProperty("height", metrics.heightPixels);
        state.addProperty("density", metrics.density);
        // Orientation comes from pixel sizes alone: 1920x1080 gives landscape, and a square
        // 1080x1080 gives portrait because only strictly wider counts.
        state.addProperty("orientation", metrics.widthPixels > metrics.heightPixels ? "landscape" : "portrait");
        return state;
    }

    /** param {"packageName": "..."}: starts that app's launcher activity. */
    @Override
    public CGSWebError openAppWithJSONParam(Activity activity, String param) {
        try {
            String packageName = CGSWebJsonUtils.parserJsonObject(param).get("packageName").getAsString();
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage gives null when the package is not installed or has no
            // launcher activity.
            if (intent == null) {
                return CGSWebError.CGSWBErrorOpenAppFailed.setDesc("app not installed: " + packageName);
            }
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            // A param without "packageName" ends here too, as get returns null and getAsString
            // then throws; the description may be null.
            return CGSWebError.CGSWBErrorOpenAppFailed.setDesc(e.getMessage());
        }
    }

    /** param {"url": "..."}: opens the url in the browser. */
    @Override
    public CGSWebError openWebBrowserWithJSONParam(Activity activity, String param) {
        try {
            String url = CGSWebJsonUtils.parserJsonObject(param).get("url").getAsString();
            // With no app able to view the url, startActivity throws ActivityNotFoundException,
            // which the catch below reports.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return null;
        } catch (Exception e) {
            return CGSWebError.CGSWBErrorOpenWebBrowserFailed.setDesc(e.getMessage());
        }
    }
}
