/*
 * Helpers for OkHttp interceptors that read parameters from a request. getParamValue looks a
 * single key up in the URL query and then in a form body. getRequestParams joins the raw query and
 * the body text into one string.
 */
package com.caltanix.sdk.internal.interceptor;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okio.Buffer;

/** Reads a request's parameters: the URL query, then the form body. */
public abstract class BaseInterceptor implements Interceptor {

    protected String getParamValue(String key, Request request) {
        // A query parameter wins over a form field with the same name.
        String value = request.url().queryParameter(key);
        // Only FormBody bodies are searched. For JSON or multipart bodies, a key missing from the
        // query gives null, and the first matching form field is returned.
        if (value == null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                if (key.equals(form.name(i))) {
                    return form.value(i);
                }
            }
        }
        return value;
    }

    /** The query string and the body text of the request. */
    protected String getRequestParams(Request request) throws IOException {
        String query = request.url().encodedQuery();
        // For example, query "a=1" and body "b=2" give "a=1&b=2". With no query the result is the
        // body text alone, and with no body it is the query alone.
        StringBuilder params = new StringBuilder(query == null ? "" : query);
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // Writes a copy of the body into a separate buffer, and that copy is decoded as UTF-8.
            request.body().writeTo(buffer);
            if (params.length() > 0) params.append('&');
            params.append(buffer.readUtf8());
        }
        return params.toString();
    }
}
