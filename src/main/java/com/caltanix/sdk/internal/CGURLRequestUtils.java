/*
 * Sends a signed form POST through the shared Volley queue and turns the outcome into
 * URLRequestCallBack calls. The parsed JSON reply goes to onSuccess. Any Volley failure becomes an
 * account-server connection error passed to onFail.
 */
package com.caltanix.sdk.internal;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.NetworkUtils;

import org.json.JSONObject;

import java.util.Map;

public class CGURLRequestUtils {
    /** A signed form POST; the reply's JSON goes to onSuccess, a failed request to onFail. */
    public static void CGJsonRequest(String url, Map<String, String> params, final URLRequestCallBack callBack) {
        CGJsonRequest request = new CGJsonRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The JSON is handed over without checking any status field inside it, so callers
                // must read the server's own result code themselves.
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure maps to the same code and message, whether it was a timeout, an
                // HTTP error status or an unparsable reply. Each call creates a new error object,
                // and the Volley error text goes into its extra.
                CGError cgError = CGError.createUnKnowError(CGError.FailedToConnectToAccountServer.getErrCode(),
                        CGError.FailedToConnectToAccountServer.getMessage());
                cgError.setExtra(String.valueOf(error));
                callBack.onFail(cgError);
            }
        });
        // The signature is computed from the same params map the request sends, so changing the
        // map after this line would break the match.
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }
}
