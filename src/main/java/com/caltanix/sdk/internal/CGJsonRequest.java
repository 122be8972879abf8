/*
 * Sends a Volley request with a form-encoded body built from a parameter map, delivers the parsed
 * JSON response to a listener, and reports each outcome as a service-monitoring entry through
 * CGRumProxy. All three constructors add game_version, domain and sdk_version to a non-null map
 * and copy the shared request headers; they differ only in method and timeout. Volley calls
 * getBody and getHeaders to send the request, parseNetworkResponse to log and parse the reply, and
 * deliverResponse to add the network time and call the listener. Errors pass through
 * parseNetworkError or the JSON handler into sendFailureServiceMonitoring, which reads the same
 * start-time and latency fields as the success path.
 */
package com.caltanix.sdk.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rumproxy.CGRumProxy;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LibStringUtil;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGServiceMonitoringLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGJsonRequest extends Request<JSONObject> implements Proguard {
    /**
     * Key added to the delivered object when a positive network time was recorded.
     */
    public static final String NETWORK_TIME_MS = "network_time_ms";
    /**
     * Filled from the response in parseNetworkResponse; error entries raised without a parsed
     * response report it as 0.
     */
    private long netWorkTimeMs=0L;

    private Response.Listener<JSONObject> listener;
    /**
     * The constructors mutate the caller's map and keep a reference to it; it is null only when a
     * null map was passed.
     */
    private Map<String,String> parameters;
    private Map<String,String> headers;
    /**
     * Module and submodule names added to monitoring entries when set before the response arrives.
     */
    private NetworkExtendedParameters networkExtendedParameters;
    /**
     * Construction time, used as the request timestamp in both success and failure entries.
     */
    private long requestStartTs=0L;

    /**
     * Caller's method, 20000 ms timeout, one retry, backoff multiplier 1.0. game_version becomes
     * "0.0.1" when the version name is empty or not accepted by LibStringUtil.isMoreDigitVersion;
     * domain and sdk_version overwrite caller values.
     */
    public CGJsonRequest(int method, String url , Map<String,String> parameters , Response.Listener<JSONObject> listener , Response.ErrorListener errorListener) {
        super(method , url , errorListener);
        this.requestStartTs = System.currentTimeMillis();
        this.listener = listener;
        if (parameters!=null ) {
            String gameVersionName= DeviceUtils.getGameVersionName(ContextConstantUtils.getActiveContext());
            parameters.put("game_version", TextUtils.isEmpty(gameVersionName)||!LibStringUtil.isMoreDigitVersion(gameVersionName)?"0.0.1":gameVersionName);
            parameters.put("domain","funsdk");
            parameters.put("sdk_version", ContextConstantUtils.getSdkVersion());

            this.parameters=parameters;
        }
        headers=new HashMap<String,String>();

        // Shared headers are copied into this request's own map, so later setAuth calls stay local
        // to it.
        Map<String, String> headersTmp = ContextConstantUtils.getRequestHeader();
        if (headersTmp != null && headersTmp.size() >0) {
            headers.putAll(headersTmp);
        }
        setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));

    }
    /**
     * POST with the caller's timeout in milliseconds and the same parameter enrichment as the
     * first constructor.
     */
    public CGJsonRequest(String url,int timeOut, Map<String,String> parameters , Response.Listener<JSONObject> listener , Response.ErrorListener errorListener) {
        super(Method.POST , url , errorListener);
        this.requestStartTs = System.currentTimeMillis();
        this.listener = listener;
        if (parameters!=null ) {
            String gameVersionName= DeviceUtils.getGameVersionName(ContextConstantUtils.getActiveContext());
            parameters.put("game_version", TextUtils.isEmpty(gameVersionName)||!LibStringUtil.isMoreDigitVersion(gameVersionName)?"0.0.1":gameVersionName);
            parameters.put("domain","funsdk");
            parameters.put("sdk_version", ContextConstantUtils.getSdkVersion());

            this.parameters=parameters;
        }
        headers = new HashMap<>();

        Map<String, String> headersTmp = ContextConstantUtils.getRequestHeader();
        if (headersTmp != null && headersTmp.size() >0) {
            headers.putAll(headersTmp);
        }
        setRetryPolicy(new DefaultRetryPolicy(timeOut,1,1.0f));
    }

    /**
     * POST with a fixed 10000 ms timeout; the parameter enrichment matches the other constructors.
     */
    public CGJsonRequest(String url, Map<String, String> parameters,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
        super(Method.POST,url,errorListener);
        this.requestStartTs = System.currentTimeMillis();
        this.listener = listener;

        if (parameters!=null)
        {
            String gameVersionName=DeviceUtils.getGameVersionName(ContextConstantUtils.getActiveContext());
            parameters.put("game_version", TextUtils.isEmpty(gameVersionName)||!LibStringUtil.isMoreDigitVersion(gameVersionName)?"0.0.1":gameVersionName);
            parameters.put("domain","funsdk");
            parameters.put("sdk_version", ContextConstantUtils.getSdkVersion());

            this.parameters=parameters;
        }
        headers = new HashMap<>();

        Map<String, String> headersTmp = ContextConstantUtils.getRequestHeader();
        if (headersTmp != null && headersTmp.size() >0) {
            headers.putAll(headersTmp);
        }
        setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f));

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }

    /**
     * Builds the form body by hand from the field rather than through getParams. Each key and
     * value is URL-encoded as UTF-8, so a={x y} gives "a=x+y"; pairs follow the map's iteration
     * order.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // A null parameters map is treated as empty here, so the body is empty.
            for (Map.Entry<String,String> entry : (parameters != null ? parameters : new HashMap<String,String>()).entrySet()) {
                // The separator is added only before the second and later pairs, so the body has
                // no leading or trailing '&'.
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // The complete encoded body is written to the debug log on every call.
            LogUtil.terminal(LogUtil.LogType.d, null, CGJsonRequest.class.getSimpleName(),
                    String.format("report getBody:%s", encodedParams.toString()));
            // After URL-encoding the string is pure ASCII, so the platform default charset yields
            // the same bytes as UTF-8.
            return encodedParams.toString().getBytes();
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        // Reached only if UTF-8 is reported unsupported; Volley then sends no body.
        return null;
    }

    public void setNetworkExtendedParameters(NetworkExtendedParameters networkExtendedParameters) {
        this.networkExtendedParameters = networkExtendedParameters;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A non-JSON body first produces the regular monitoring entry below, then a second,
        // failure entry from the JSONException handler.
        try {
            this.netWorkTimeMs = response.networkTimeMs;
            String result= new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            // Replies from these two fixed collector endpoints are only printed to the debug log
            // and never turned into monitoring entries.
            if ("https://telemetry-one.example/collect".equals(getUrl()) || ("https://telemetry-two.example/collect".equals(getUrl()))) {
                LogUtil.terminal(LogUtil.LogType.d, null, CGJsonRequest.class.getSimpleName(), String.format("report original data:%s", TextUtils.isEmpty(result) ? "null" : result));
            } else {
                try {
                    // With no parameters the object serialises as "{}", giving a request size of
                    // 2.
                    JSONObject requestJsonObject = new JSONObject(getParams() != null ? getParams() : new HashMap<String,String>());
                    // Status 200 and 304 count as "success", anything else as "failure". The
                    // serialised parameters double as the target user id, and their length is the
                    // request size.
                    CGServiceMonitoringLog.Builder builder = new CGServiceMonitoringLog.Builder().setServiceName(getServiceName()).
                            setRequestStatusCode(response.statusCode).setHttpUrl(getUrl()).
                            setHttpStatus(response.statusCode == 200 || response.statusCode == 304 ? "success" : "failure").
                            setHttpLatency(((int) netWorkTimeMs)).setRequestSize(requestJsonObject.toString().length()).
                            setResponseSize(result.length()).
                            setTargetUserId(requestJsonObject.toString()).
                            setRequestId(DeviceUtils.createUuid()).
                            setGameserverId("sdk").
                            setRequestTs(requestStartTs).
                            setReceivedTs(System.currentTimeMillis()).
                            setResponseData(result);
                    if (this.networkExtendedParameters != null) {
                        builder.setModule(this.networkExtendedParameters.moduleName).
                                setSubModule(this.networkExtendedParameters.subModuleName);
                    }
                    // Worked example: results 1, 250 and 304 are not attached; 0, 301 and 500 are
                    // attached.
                    int errorCode = ParsingDataUtil.getErrorCode(result, response.statusCode);
                    // only codes outside the success range are attached as error codes
                    if (!((errorCode == 1 || errorCode >= 200) && (errorCode < 300 || errorCode == 304))) {
                        builder.errorCode(errorCode);
                    }
                    CGRumProxy.getInstance().traceServiceMonitoring(builder.build());
                } catch (AuthFailureError authFailureError) {
                    authFailureError.printStackTrace();
                }
            }
            return Response.success(new JSONObject(result),
                    HttpHeaderParser
                            .parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendFailureServiceMonitoring(e);
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            sendFailureServiceMonitoring(je);
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Prefers the "service_name" parameter, else the URL path minus its first slash ("/pay/order"
     * gives "pay/order"). It returns null when the map lacks that key and the URL has no path.
     */
    private String getServiceName() throws AuthFailureError {
        String serviceName = "";
        if (null!=getParams()) {
            serviceName = getParams().get("service_name");
        }
        if (TextUtils.isEmpty(serviceName)) {
            Uri uri = Uri.parse(getUrl());
            if (!TextUtils.isEmpty(uri.getPath())) {
                serviceName = uri.getPath().replaceFirst("/", "");
            }
        }
        return serviceName;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        try {
            // Zero means no time was recorded, so the key is left out.
            if(netWorkTimeMs>0L) {
                jsonObject.put(NETWORK_TIME_MS, netWorkTimeMs);
            }
            listener.onResponse(jsonObject);
        } catch (JSONException e) {
            // The listener is still called when adding the time fails, so the response is not
            // lost.
            e.printStackTrace();
            listener.onResponse(jsonObject);
        }

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Invoked by Volley on transport and HTTP-status errors; after the failure entry is sent,
        // the superclass returns the error unchanged.
        volleyError.printStackTrace();
        sendFailureServiceMonitoring(volleyError);
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    /**
     * Mutates the map getHeaders returns, replacing any copied Authorization header; it must run
     * before Volley reads the headers.
     */
    public void setAuth(String auth) {
        headers.put("Authorization", auth);
    }

    private void sendFailureServiceMonitoring(Exception exception) {
        try {
            JSONObject requestJsonObject = new JSONObject(getParams() != null ? getParams() : new HashMap<String,String>());
            int statusCode = 0;
            // The response check comes first because NoConnectionError is a VolleyError. Without a
            // response it gets the CGError connection code; JSON or encoding exceptions keep 0.
            if ((exception instanceof VolleyError) && null != ((VolleyError) exception).networkResponse) {
                statusCode = ((VolleyError) exception).networkResponse.statusCode;
            } else if (exception instanceof NoConnectionError) {
                statusCode = CGError.FailedToConnectToAccountServer.getErrCode();
            }
            // The response size is always 0 and the exception text becomes the response data; the
            // same status fills both the request status and the error code.
            CGServiceMonitoringLog.Builder builder = new CGServiceMonitoringLog.Builder().
                setServiceName(getServiceName()).
                setRequestStatusCode(statusCode).
                setHttpUrl(getUrl()).
                setHttpStatus("failure").
                setHttpLatency(((int) netWorkTimeMs)).
                setRequestSize(requestJsonObject.toString().length()).
                setResponseSize(0).
                setTargetUserId(requestJsonObject.toString()).
                setRequestId(DeviceUtils.createUuid()).
                setGameserverId("sdk").
                setRequestTs(requestStartTs).
                setReceivedTs(System.currentTimeMillis()).
                setResponseData(String.format("parseNetworkError data:%s", exception.toString()
                )).
                    errorCode(statusCode);
            if (null != this.networkExtendedParameters) {
                builder.setModule(this.networkExtendedParameters.moduleName).
                        setSubModule(this.networkExtendedParameters.subModuleName);
            }
            CGRumProxy.getInstance().traceServiceMonitoring(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
