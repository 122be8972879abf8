/*
 * Turns a VIP mall link's code into its payload with one JSON request, and reports to the handler
 * with a null error on every path. The request sends the code with type "app". On success the
 * payload is read from the response's "param" object. If that object or its payload is missing or
 * empty, or the request fails, the payload is read from the link's own PAYLOAD parameter through
 * CGInnerPeresenter.
 */
package com.caltanix.sdk.shortlink;

import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGURLRequestUtils;
import com.caltanix.sdk.internal.URLRequestCallBack;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP mall links: their code is turned into the payload at the payload URL, as for Adjust links;
 * when that fails, the payload carried in the link itself is used.
 */
public class CGVipMallShortLinkPresenter {
    private static final CGVipMallShortLinkPresenter instance = new CGVipMallShortLinkPresenter();

    public static CGVipMallShortLinkPresenter getInstance() {
        return instance;
    }

    /**
     * The link type is passed back unchanged, so one handler can serve several link types and
     * still tell the results apart.
     */
    public void requestPayload(String code, String requestUrl, final Uri uri, final CGBuildShortLinkType type, final ICGPayLoadResultHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("type", "app");
        CGURLRequestUtils.CGJsonRequest(requestUrl, params, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject param = response.optJSONObject("param");
                String payload = param != null ? param.optString(CGInnerPeresenter.PAYLOAD) : "";
                // An empty payload in the response counts as missing, so the link's own payload is
                // used instead.
                handler.OnPayLoadResult(null, TextUtils.isEmpty(payload) ? CGInnerPeresenter.getEncodingParams(uri, CGInnerPeresenter.PAYLOAD) : payload, type);
            }

            @Override
            public void onFail(CGError error) {
                handler.OnPayLoadResult(null, CGInnerPeresenter.getEncodingParams(uri, CGInnerPeresenter.PAYLOAD), type);
            }
        });
    }
}
