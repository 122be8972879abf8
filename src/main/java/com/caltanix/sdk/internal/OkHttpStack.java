/*
 * Carries out each Volley request as one blocking OkHttp call on the client it is given.
 * executeRequest merges the headers, builds a body from getBody and getBodyContentType, and maps
 * Volley's method constant to an OkHttp method. It then runs the call on the calling thread and
 * wraps the status, headers and body stream in Volley's HttpResponse. methodName supplies names
 * for the methods that go through the generic builder.method path.
 */
package com.caltanix.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Volley's transport over OkHttp: each Volley request becomes one OkHttp call. */
public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // The request's own headers are copied first and the additional ones are put over them. If
        // both set the same name, the additional value wins, and builder.header keeps a single
        // value per name.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // A null body from Volley means no RequestBody. Otherwise the media type is parsed from
        // getBodyContentType, for example "text/plain; charset=utf-8".
        RequestBody requestBody = body == null ? null
                : RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            // With the legacy method constant, a body makes the call a POST. Without one, the
            // builder stays at OkHttp's default of GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) builder.post(requestBody);
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // The body goes through as it is, including when it is null.
                builder.delete(requestBody);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            default:
                // OkHttp refuses POST, PUT and PATCH without a body, so an empty body with no
                // content type is used when Volley supplies none.
                builder.method(methodName(request.getMethod()),
                        requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
        }

        // Runs synchronously on the thread Volley calls from. An IOException from the call
        // propagates to Volley.
        Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // Copies headers pair by pair, so a name that appears more than once stays as separate
        // entries.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            // With no body, the HttpResponse carries only the status and headers.
            return new HttpResponse(response.code(), responseHeaders);
        }
        // OkHttp reports -1 when the length is unknown, and that value is passed on as it is. The
        // stream is handed to Volley unread.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.OPTIONS: return "OPTIONS";
            case Request.Method.TRACE: return "TRACE";
            case Request.Method.PATCH: return "PATCH";
            // Reached only from the default branch of executeRequest, so the exception covers any
            // constant not matched there or here and propagates out of executeRequest.
            default: throw new IllegalStateException("Unknown method type: " + method);
        }
    }
}
