/*
 * Sends a POST whose body is the parameter map encoded as one JSON object, and parses the reply
 * into a JSONObject. Volley calls parseNetworkResponse on its worker thread, where the body is
 * logged and parsed and the network time is saved. It then calls deliverResponse, which adds that
 * time to the object before calling the listener. Server errors that carry a body are logged in
 * parseNetworkError, and the error is then passed on unchanged.
 */
package com.caltanix.sdk.internal;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use volley to encapsulate post requests
 */
public class CGJsonCommonRequest extends Request<JSONObject> implements Proguard {

    private Map<String, String> parameters;
    private Response.Listener<JSONObject> listener;
    /**
     * Set during parsing and read at delivery; 0 means no time is added to the response.
     */
    private long netWorkTimeMs = 0;

    /**
     * @param parameters   request parameters
     * @param listener     Successful callback interface
     * @param errorListner Failed callback interface
     */
    public CGJsonCommonRequest(String url, Map<String, String> parameters,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListner) {
        // Always POST. The retry policy set below uses a 10000 ms initial timeout, Volley's
        // default single retry and backoff multiplier 1, so the first attempt waits 10 s and the
        // retry waits 20 s before the request fails.
        super(Method.POST, url, errorListner);
        this.listener = listener;
        this.parameters = parameters;
        //如果不设置超时时间，volley 的默认超时时间设置是由2500(DEFAULT_TIMEOUT_MS)来的。
        //如果最大重试次数设置为1(DEFAULT_MAX_RETRIES)，那么超时时间则为5s
        setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default body would form-encode this map, but getBody below replaces that, so
        // the map reaches the server only as JSON.
        return parameters;
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        // Every value is a String, so the body is a flat JSON object of strings; getBytes uses the
        // platform default charset, which on Android is UTF-8 and matches getBodyContentType.
        JSONObject body = new JSONObject(parameters);
        return body.toString().getBytes();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only server errors that carry a response are inspected. A body that is not JSON ends in
        // the JSONException catch, and in every case the original error is returned.
        if (volleyError instanceof ServerError && volleyError.networkResponse != null) {
            NetworkResponse response = volleyError.networkResponse;
            try {
                String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(), String.format(Locale.getDefault(), "response.data:%s,response.headers:%s,response.code:%d", response.data, response.headers, response.statusCode));
                JSONObject jsonObject = new JSONObject(parsed);
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(), "parseNetworkError jsonObject:" + jsonObject.toString(4));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    //这个方法是更新数据，一般放我们数据解析的逻辑。返回Response
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            netWorkTimeMs = response.networkTimeMs;
            String requestUrl = getUrl();
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, CGJsonRequest.class.getSimpleName(), String.format(Locale.getDefault(), "report original url:%s", TextUtils.isEmpty(requestUrl) ? "null" : requestUrl));
            // Without a charset in the headers, Volley falls back to ISO-8859-1 here, unlike the
            // utf-8 default used in parseNetworkError.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(), String.format(Locale.getDefault(), "report original data:%s", !TextUtils.isEmpty(jsonString) ? jsonString : "null"));
            return Response
                    .success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object becomes a ParseError, which Volley sends to the
            // error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    //这个回调是用来分发解析完的Response
    protected void deliverResponse(JSONObject response) {
        //这里HTTP请求的回调方法，回传到主线程，这个返回给调用者就跟平时的一样了
        try {
            if (netWorkTimeMs > 0) {
                // Adds a network_time_ms field, for example 230 for a 230 ms exchange, and
                // overwrites any such key the server sent.
                response.put("network_time_ms", netWorkTimeMs);
            }
            listener.onResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // The listener is still called if the put fails.
            listener.onResponse(response);
        }

    }

    /**
     * Body param type
     *
     * @return
     */
    @Override
    public String getBodyContentType() {
        // The format has no numeric fields, so the locale has no effect and the result is always
        // application/json; charset=utf-8.
        return String.format(Locale.getDefault(), "application/json; charset=%s", "utf-8");
    }
}
