/*
 * Sends a Volley request whose response body is parsed into a JSONObject, and reports each outcome
 * as a service-monitoring entry through CGRumProxy. The constructors fix the parameter map, the
 * headers and the retry policy. Volley then calls parseNetworkResponse, which records latency,
 * builds a monitoring entry and parses the JSON. deliverResponse then adds the network time to the
 * object and passes it to the listener. Errors from parseNetworkError, or a body that is not JSON,
 * go through sendFailureServiceMonitoring, which reads the same start-time and latency fields as
 * the success path.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGJsonDefaultRequest extends Request<JSONObject> implements Proguard {
    /**
     * Key under which deliverResponse stores the measured network time in the object handed to the
     * listener.
     */
    public static final String NETWORK_TIME_MS = "network_time_ms";
    /**
     * Set only in parseNetworkResponse; it stays 0 when Volley reports an error without reaching
     * that method, so failure entries then show a latency of 0.
     */
    private long netWorkTimeMs=0L;

    private Response.Listener<JSONObject> listener;
    /**
     * Stays null when a constructor receives a null map; the monitoring code then serialises an
     * empty JSON object instead.
     */
    private Map<String,String> parameters;
    private Map<String,String> headers;
    /**
     * Optional module and submodule names copied into each monitoring entry when set before the
     * response is parsed.
     */
    private NetworkExtendedParameters networkExtendedParameters;
    /**
     * Taken at construction rather than at send time, so any delay between building and sending
     * the request is counted in the logged request timestamp.
     */
    private long requestStartTs=0L;

    /**
     * Uses the caller's method with a 20000 ms timeout, one retry and backoff multiplier 1.0.
     * Unlike the other constructors, it neither copies the shared request headers nor adds any
     * parameters.
     */
    public CGJsonDefaultRequest(int method,String url , Map<String,String> parameters , Response.Listener<JSONObject> listener , Response.ErrorListener errorListener) {
        super(method , url , errorListener);
        this.requestStartTs = System.currentTimeMillis();
        this.listener = listener;
        if (parameters!=null ) {
            this.parameters=parameters;
        }
        headers=new HashMap<String,String>();
        setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));

    }
    /**
     * Always POST with the caller's timeout in milliseconds. The caller's map is changed in place:
     * game_version falls back to "0.0.1" when the app version name is empty or fails
     * LibStringUtil.isMoreDigitVersion, and domain and sdk_version overwrite any values the caller
     * set.
     */
    public CGJsonDefaultRequest(String url,int timeOut, Map<String,String> parameters , Response.Listener<JSONObject> listener , Response.ErrorListener errorListener) {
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

        // Entries are copied into this request's own map, so setAuth does not alter the shared
        // header map.
        Map<String, String> headersTmp = ContextConstantUtils.getRequestHeader();
        if (headersTmp != null && headersTmp.size() >0) {
            headers.putAll(headersTmp);
        }
        setRetryPolicy(new DefaultRetryPolicy(timeOut,1,1.0f));
    }

    /**
     * POST with a fixed 10000 ms timeout and one retry; the parameters go out as given, without
     * the entries the timeout constructor adds.
     */
    public CGJsonDefaultRequest(String url, Map<String, String> parameters,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
        super(Method.POST,url,errorListener);
        this.requestStartTs = System.currentTimeMillis();
        this.listener = listener;

        if (parameters!=null)
        {
            this.parameters=parameters;
        }
        headers = new HashMap<>();

        Map<String, String> headersTmp = ContextConstantUtils.getRequestHeader();
        if (headersTmp != null && headersTmp.size() >0) {
            headers.putAll(headersTmp);
        }
        setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f));
    }

    /**
     * No getBody override exists here, so Volley's Request.getBody form-encodes this map and sends
     * no body when it is null or empty.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }

    public void setNetworkExtendedParameters(NetworkExtendedParameters networkExtendedParameters) {
        this.networkExtendedParameters = networkExtendedParameters;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // For a body that is not valid JSON, the regular monitoring entry is sent first, and the
        // JSONException handler then sends a failure entry as well.
        try {
            this.netWorkTimeMs = response.networkTimeMs;
            String result= new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            // Responses from the two fixed collector endpoints are only written to the debug log;
            // no monitoring entry is built for them.
            if ("https://telemetry-one.example/collect".equals(getUrl()) || ("https://telemetry-two.example/collect".equals(getUrl()))) {
                LogUtil.terminal(LogUtil.LogType.d, null, CGJsonDefaultRequest.class.getSimpleName(), String.format("report original data:%s", TextUtils.isEmpty(result) ? "null" : result));
            } else {
                try {
                    // A null params map gives an empty object, which serialises
                    // as "{}", so the request size is 2.
                    JSONObject requestJsonObject = getParams() == null ? new JSONObject() : new JSONObject(getParams());
                    // Only status 200 or 304 is marked "success". The request parameters,
                    // serialised as JSON, fill the target user id field, and their string length
                    // is the request size.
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
                    // Worked example: codes 1, 204 and 304 are left off; codes 0, 199, 302 and 404
                    // are attached.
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
     * A "service_name" parameter wins; otherwise the URL path loses its first slash, e.g.
     * "/v1/login" becomes "v1/login". The result can be null when the map lacks that key and the
     * URL has no path.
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
            // Only a positive time is added, so a request that never recorded one delivers the
            // object unchanged.
            if(netWorkTimeMs>0L) {
                jsonObject.put(NETWORK_TIME_MS, netWorkTimeMs);
            }
            listener.onResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResponse(jsonObject);
        }

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Volley calls this for transport and HTTP-status errors before the error listener runs;
        // the error itself is returned unchanged by the superclass.
        volleyError.printStackTrace();
        sendFailureServiceMonitoring(volleyError);
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    /**
     * Writes into the same map getHeaders returns, so it must run before Volley reads the headers
     * to affect this request.
     */
    public void setAuth(String auth) {
        headers.put("Authorization", auth);
    }

    private void sendFailureServiceMonitoring(Exception exception) {
        try {
            JSONObject requestJsonObject = getParams() == null ? new JSONObject() : new JSONObject(getParams());
            int statusCode = 0;
            // NoConnectionError is itself a VolleyError, so it reaches the second branch only when
            // it carries no response. JSON and encoding exceptions are not VolleyErrors and keep
            // status 0.
            if ((exception instanceof VolleyError) && null != ((VolleyError) exception).networkResponse) {
                statusCode = ((VolleyError) exception).networkResponse.statusCode;
            } else if (exception instanceof NoConnectionError) {
                statusCode = CGError.FailedToConnectToAccountServer.getErrCode();
            }
            // Response size is fixed at 0, the exception text is recorded as the response data,
            // and the derived status, even 0, becomes the error code.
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
