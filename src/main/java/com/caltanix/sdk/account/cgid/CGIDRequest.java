package com.caltanix.sdk.account.cgid;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.RequestHelper;
import com.caltanix.sdk.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests to the CG-ID server (config "cgid_sever_url").
 */
public class CGIDRequest {
    private static final String LOG_TAG = "CGIDRequest";

    public interface Callback {
        void callback(String result);
    }

    /**
     * Checks a CG-ID login code; the callback gets the server's data ({"cgid_info": {...}}) as
     * text. A failed check is only logged.
     */
    public static void checkCode(HashMap<String, String> params, final Callback callback) {
        // The server url is joined with no separator, so it must end in "/". Before
        // CaltaNixCgidInited it is null and the url starts with "null".
        RequestHelper.request(CGIdHelper.getInstance().getServerUrl() + "check_code", params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.callback(data.toString());
            }

            @Override
            public void onError(CGError error) {
                // On error the callback is never called, so a caller waiting on it hears nothing.
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "checkCode failed: " + error.toJsonString());
            }
        });
    }
}
