/*
 * Volley request that sends an optional string body as UTF-8 plain text and passes the reply text
 * to a listener. The four-argument constructor fixes the method to POST.
 */
package com.caltanix.sdk.internal;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/** A request with a plain-text body and a text reply (the RUM and BI uploads). */
public class CGStringRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final String body;

    public CGStringRequest(String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, body, listener, errorListener);
    }

    public CGStringRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "text/plain; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no body at all. Otherwise the bytes are UTF-8, matching the charset
        // declared in getBodyContentType.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes the reply with the charset named in its Content-Type header, or UTF-8 when none
        // is named. The cache entry is built from the response headers.
        String text = new String(response.data, java.nio.charset.Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs on Volley's delivery thread, which is the main thread under Volley's default
        // delivery.
        listener.onResponse(response);
    }
}
