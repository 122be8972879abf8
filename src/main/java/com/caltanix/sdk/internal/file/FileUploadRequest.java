/*
 * Sends a Volley request whose body and content type come from an attached FileUploadEntity, and
 * parses the reply as a JSON object. Callers build the request, attach the entity with
 * setmFileUploadEntity and add headers before queuing it. Volley then calls getHeaders,
 * getBodyContentType and getBody when sending, parseNetworkResponse on the reply, and
 * deliverResponse with the parsed object.
 */
package com.caltanix.sdk.internal.file;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequest extends Request<JSONObject> implements Proguard {
    /**
     * This mutable map is handed to Volley as is, so headers added through setAuth or addHeader
     * before the request is sent are included.
     */
    private Map<String, String> mHeaders = new HashMap<>();

    private final Response.Listener<JSONObject> mListener;
    private FileUploadEntity mFileUploadEntity;

    private long requestStartTs = 0L;

    public FileUploadRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        requestStartTs = System.currentTimeMillis();
        this.mListener = listener;
        // Allows 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public FileUploadRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
        requestStartTs = System.currentTimeMillis();
        // Replaces the 20-second policy set by the delegated constructor, so POST requests built
        // this way time out after 10 seconds per attempt.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void setmFileUploadEntity(FileUploadEntity mFileUploadEntity) {
        this.mFileUploadEntity = mFileUploadEntity;
    }

    public void setAuth(String auth) {
        mHeaders.put("Authorization", auth);
    }

    public FileUploadEntity getFileUploadEntity() {
        return mFileUploadEntity;
    }

    @Override
    public String getBodyContentType() {
        // Requires the entity to be attached first; taking the type from the entity keeps it
        // matched to the bytes getBody writes.
        return mFileUploadEntity.getContentType().getValue();
    }

    public void addHeader(String header, String value) {
        mHeaders.put(header, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // The whole entity is buffered in memory; on an IOException the trace is printed and
            // whatever bytes were already written are sent.
            mFileUploadEntity.writeTo(bo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bo.toByteArray();
    }



    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Exception throwException = null;
        try {
            // Decodes with the charset named in the response headers, or Volley's default when
            // none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.terminal(LogUtil.LogType.d, null, CGJsonRequest.class.getSimpleName(), String.format("report original data:%s", TextUtils.isEmpty(jsonString) ? "null" : jsonString));

            // An empty body is logged as "null" and then fails here with a JSONException, so it
            // reaches the error listener as a ParseError rather than as an empty object.
            JSONObject jsonObject = new JSONObject(
                    jsonString);

            return Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            throwException = e;
        } catch (UnsupportedEncodingException e) {
            throwException = e;
        }

        throwException.printStackTrace();
        return Response.error(new ParseError(throwException));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the parsed result is dropped.
        if(mListener != null){

            mListener.onResponse(response );
        }
    }
}
