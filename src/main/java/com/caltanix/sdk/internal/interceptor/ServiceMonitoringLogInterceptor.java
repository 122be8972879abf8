/*
 * Records a service-monitoring event through CGRumProxy for each non-GET OkHttp call, carrying the
 * URL, latency, request and response sizes, timestamps and response text. GET requests pass
 * straight through with no event. For other methods the response body is read into a string and
 * logged. The response is then rebuilt around that string, because the read consumes the original
 * body stream and later readers would otherwise get nothing.
 */
package com.caltanix.sdk.internal.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.caltanix.sdk.rumproxy.CGRumProxy;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGServiceMonitoringLog;
import com.caltanix.sdk.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ServiceMonitoringLogInterceptor extends BaseInterceptor{


    private static final String TAG = "ServiceMonitoringLogInt";


    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if("GET".equals(request.method())){
           return chain.proceed(request);
        }
        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();
        String responseData = "";
        if(responseBody != null){
            responseData= responseBody.string();
            serviceMonitoringLog(request, response, responseData);
            // The replacement body keeps the original content type, so downstream parsing sees the
            // same media type and text.
            return response.newBuilder()
                    .body(ResponseBody.create(responseBody.contentType(), responseData))
                    .build();
        }else {
            // Without a body, the chain is proceeded again and that response is returned with no
            // monitoring event.
            return chain.proceed(request);
        }

    }

    private void serviceMonitoringLog(Request request, Response response, String responseData) throws IOException {
        String serviceName;
        String url = request.url().toString();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "start serviceMonitoringLog url：" + url);
        // A missing or empty service_name parameter is reported as "unknown".
        if(TextUtils.isEmpty(getParamValue("service_name", request))){
            serviceName = "unknown";
        }else {
            serviceName = getParamValue("service_name", request);
        }

        // Non-2xx responses are logged as "failure", with the HTTP status as the error code and
        // the response text prefixed by "parseNetworkError data:"; the first zero response size in
        // this chain is overwritten by the content-length call that follows it.
        if (!response.isSuccessful()) {
            //打点异常链路
            CGServiceMonitoringLog.Builder monitorLogBuilder = new CGServiceMonitoringLog.Builder()
                    .setServiceName(serviceName)
                    .setHttpUrl(url)
                    .setHttpStatus("failure")
                    .setHttpLatency((int) (response.receivedResponseAtMillis() - response.sentRequestAtMillis()))
                    .setResponseSize(0)
                    .setRequestSize(request.body() == null ? 0 : (int)request.body().contentLength())
                    .setResponseSize(response.body() == null ? 0 : (int)response.body().contentLength())
                    .setTargetUserId(getRequestParams(request))
                    .setRequestId(DeviceUtils.createUuid())
                    .setGameserverId("sdk")
                    .setRequestTs(response.sentRequestAtMillis())
                    .setReceivedTs(System.currentTimeMillis())
                    .setResponseData(String.format("parseNetworkError data:%s", responseData));
            monitorLogBuilder.errorCode(response.code());
            CGRumProxy.getInstance().traceServiceMonitoring(monitorLogBuilder.build());
        } else {
            // Successful calls to these two endpoints produce no event.
            if("https://devops-ts.sdk-vendor.example/ts".equals(url) || "https://ts.sdk-vendor-cn.example/ts".equals(url)){
                return;
            }
            // Latency here, as in the failure branch, is OkHttp's received time minus its sent
            // time, so a request sent at 1000 ms and answered at 1250 ms records 250.
            CGServiceMonitoringLog.Builder monitorLogBuilder = new CGServiceMonitoringLog.Builder()
                    .setServiceName(serviceName)
                    .setHttpUrl(url)
                    .setHttpStatus("success")
                    .setHttpLatency((int) (response.receivedResponseAtMillis() - response.sentRequestAtMillis()))
                    .setRequestSize(request.body() == null ? 0 : (int)request.body().contentLength())
                    .setResponseSize(response.body() == null ? 0 : (int)response.body().contentLength())
                    .setTargetUserId(getRequestParams(request))
                    .setRequestId(DeviceUtils.createUuid())
                    .setGameserverId("sdk")
                    .setRequestTs(response.sentRequestAtMillis())
                    .setReceivedTs(System.currentTimeMillis())
                    .setResponseData(responseData);

            // StringUtils derives a code from the response text and the HTTP status; a result of 1
            // leaves the event without an error code, and any other value is attached.
            int code = StringUtils.getErrorCode(responseData, response.code());
            if(code != 1){
                monitorLogBuilder.errorCode(code);
            }
            CGRumProxy.getInstance().traceServiceMonitoring(monitorLogBuilder.build());
        }
    }

}
