/*
 * OkHttp interceptor that logs failed calls to standard error and turns every non-2xx response
 * into an IOException. Transport exceptions are logged with the request URL and headers and
 * rethrown unchanged. Unsuccessful responses have their status and body logged, and are closed
 * before the exception leaves intercept.
 */
package com.caltanix.sdk.internal.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ErrorHandlerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // 处理网络异常
            handleException(e, request);
            throw e;
        }
    
        if (!response.isSuccessful()) {
            // 处理 HTTP 错误码
            try {
                // handleHttpError always throws, so the finally block closes the response and the
                // return below is reached only for successful responses.
                handleHttpError(response, request);
            } finally {
                response.close();
            }
        }
    
        return response;
    }

    private void handleException(Exception e, Request request) {
        // 日志输出
        System.err.println("Network exception: " + e.getMessage());
        System.err.println("Request URL: " + request.url());
        System.err.println("Request Headers: " + request.headers());
    }

    private void handleHttpError(Response response, Request request) throws IOException {
        int code = response.code();
        System.err.println("HTTP Error Code: " + code);
        System.err.println("Request URL: " + request.url());
        System.err.println("Request Headers: " + request.headers());
        // Copies up to the whole body without consuming the original stream.
        ResponseBody body = response.peekBody(Long.MAX_VALUE); 
        // 响应体只能读取一次
        String bodyString = body.string();
        System.err.println("Response Body: " + bodyString);

        // 根据不同的错误码，抛出不同的异常或进行不同的处理
        if (code == 401) {
            // Codes 401, 404 and 500 get their own message prefix and any other code gets the
            // generic one; for example, 403 with body "x" throws "HTTP Error: Code 403, x".
            throw new IOException("Unauthorized: Code " + code + ", " + bodyString);
        } else if (code == 404) {
            throw new IOException("Not Found: Code " + code + ", " + bodyString);
        } else if (code == 500) {
            throw new IOException("Server Error: Code " + code + ", " + bodyString);
        } else {
            throw new IOException("HTTP Error: Code " + code + ", " + bodyString);
        }
    }
}
