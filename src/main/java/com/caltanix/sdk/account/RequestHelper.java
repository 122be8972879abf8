package com.caltanix.sdk.account;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGURLRequestUtils;
import com.caltanix.sdk.internal.URLRequestCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signed form POSTs of the account module. The passport endpoint picks the operation by the
 * "method" parameter and answers {"status":1,"data":{...}}; any other status is the error with
 * that code.
 */
public class RequestHelper {
    private static final String LOG_TAG = "RequestHelper";

    public interface OnRequestListener {
        void onSuccess(JSONObject data);

        void onError(CGError error);
    }

    /**
     * Uses the passport client endpoint. The url overload serves other servers.
     */
    public static void request(Map<String, String> params, OnRequestListener listener) {
        request(RuntimeConstantsUtils.getPassportClientEndpoint(), params, listener);
    }

    /**
     * The flag is passed by the session check (true) and the account info (false); the callers
     * don't show what it changed, and the request is the same either way.
     */
    public static void request(Map<String, String> params, boolean flag, OnRequestListener listener) {
        request(params, listener);
    }

    public static void request(String url, Map<String, String> params, final OnRequestListener listener) {
        // a copy without empty values: the form body can't carry a null, and the caller's map stays as it was
        Map<String, String> form = new HashMap<>();
        // Only null values are dropped; an empty string is still sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        CGURLRequestUtils.CGJsonRequest(url, form, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing or non-numeric status reads as -1 and becomes a parse failure rather
                // than a server code.
                int status = response.optInt("status", -1);
                if (status == 1) {
                    JSONObject data = response.optJSONObject("data");
                    // A success without a data object still passes an empty object, so the
                    // listener never gets null.
                    listener.onSuccess(data != null ? data : new JSONObject());
                } else {
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "request failed: " + response);
                    // Any status other than 1 maps through fromCode, e.g. {"status":1003} gives
                    // CGError.fromCode(1003).
                    listener.onError(status == -1 ? CGError.FailedToParseAccountResponse : CGError.fromCode(status));
                }
            }

            @Override
            public void onFail(CGError error) {
                // Transport failures pass through unchanged and are not logged here.
                listener.onError(error);
            }
        });
    }
}
