/*
 * Wraps any object in a reflection proxy that passes every interface call on to it, times each
 * call that returns normally and logs the elapsed milliseconds. When the called interface method
 * carries ApiAnnotation, the handler also posts a task to the main thread. That task renders the
 * arguments as a JSON object keyed param(0), param(1) and so on, writes it to the terminal log,
 * optionally also as a RUM report, and hands it to VerificationUtils. The posted task and the
 * forwarded call are independent: the task runs later on the main looper, while the target method
 * runs at once on the caller's thread.
 */
package com.caltanix.sdk.dynamicproxy.aop;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dynamic proxy that logs calls to methods carrying ApiAnnotation and times every call before
 * passing it on to the wrapped object.
 */
public class AopInvocationHandler implements InvocationHandler {
    /**
     * The wrapped target; every proxied call is reflected onto it.
     */
    private Object obj;
    /**
     * Bound to the main looper, so all annotation logging runs on the main thread whichever thread
     * made the call.
     */
    private Handler handler;

    /**
     * The proxy implements only the interfaces that obj's own class declares, because
     * getInterfaces skips those of superclasses, so T must be one of those interface types;
     * casting the result to the concrete class fails with ClassCastException.
     */
    public static <T> T newInstance(T obj) {
        Class clazz = obj.getClass();

        //绑定该类实现的所有接口，取得代理类
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(),
                clazz.getInterfaces(),
                new AopInvocationHandler(obj) );
    }

    private AopInvocationHandler(Object obj) {
        this.obj = obj;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        // The annotation is read from the interface Method the proxy received, so ApiAnnotation
        // must sit on the interface declaration to trigger logging.
        final ApiAnnotation annotation = method.getAnnotation(ApiAnnotation.class);
        if(annotation != null){
            // The task reads args when it runs, not now; if invoke is called on the main thread,
            // the task runs only after invoke has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CGNormalReportLog Log = new CGNormalReportLog.Builder(annotation.logTag(), annotation.moduleName()).logLevel(CGLog.LogLevel.d).methodName(method.getName()).logs(String.format("ApiAnnotation clazz: %s", method.getName())
                    ).build();
                    LogUtil.terminal(Log);
                    JSONObject jsonObject = new JSONObject();
                    // A null args array, as for a method with no parameters, yields an empty JSON
                    // object.
                    for (int i = 0; args != null && i < args.length; i++) {
                        try {
                            // A null argument throws NullPointerException here; the outer catch
                            // swallows it, so that param(i) key is simply absent.
                            Class<?> clazz = args[i].getClass();
                            if (args[i] instanceof String) {
                                jsonObject.put(String.format("param(%d)",i),args[i].toString());
                            }else if (args[i] instanceof  Long) {
                                jsonObject.put(String.format("param(%d)",i),args[i].toString());
                            }else if (args[i] instanceof  Integer) {
                                jsonObject.put(String.format("param(%d)",i),args[i].toString());
                            }else if (args[i] instanceof  Boolean) {
                                jsonObject.put(String.format("param(%d)",i),args[i].toString());
                            }else if (args[i] instanceof  Float) {
                                jsonObject.put(String.format("param(%d)",i),args[i].toString());
                            }else if (args[i] instanceof  Enum) {
                                jsonObject.put(String.format("param(%d)",i),args[i].toString());
                            }else if (args[i] instanceof  List) {
                                // Lists are copied into a JSONArray, so a List holding "a" and "b"
                                // at index 1 becomes param(1): ["a","b"].
                                JSONArray jsonArray = new JSONArray((List)args[i]);
                                jsonObject.put(String.format("param(%d)",i),jsonArray);
                            } else {
                                // Other types are matched by exact runtime class name, so a
                                // subclass falls to the default branch, which records only the
                                // class name.
                                String type = clazz.getName();
                                String methodName = null;
                                switch (type) {
                                    case "com.caltanix.sdk.CGSettings":
                                        methodName = "toJsonString";
                                        break;
                                    case "com.caltanix.sdk.account.CGAccountType":
                                        methodName = "getSocialType";
                                        break;
                                    case "com.caltanix.sdk.internal.UserInfo":
                                        methodName = "toString";
                                        break;
                                    case "com.caltanix.sdk.CGSdk$CGLanguage":
                                        methodName = "toString";
                                        break;
                                    case "java.lang.String":
                                        jsonObject.put(String.format("param(%d)", i), args[i].toString());
                                        break;
                                    case "com.caltanix.sdk.advertising.CGAdvertising$CGAdvertisingType":
                                    case "com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper$SetUserType":
                                        methodName = "name";
                                        break;
                                    case "org.json.JSONObject":
                                        methodName = "toString";
                                        break;
                                    case "java.util.HashMap":
                                        // class name is the fallback if toString can't be invoked
                                        jsonObject.put(String.format("param(%d)", i), clazz.getName());
                                        methodName = "toString";
                                        break;
                                    default:
                                        jsonObject.put(String.format("param(%d)", i), clazz.getName());
                                        break;
                                }
                                // For types given a method name, that method is called
                                // reflectively with no arguments, and its result replaces any
                                // value put earlier for this index.
                                if(!TextUtils.isEmpty(methodName)){
                                    try {
                                        // This local shadows the outer method parameter only
                                        // inside this try block; the log lines below still use the
                                        // proxied method.
                                        Method method = args[i].getClass().getMethod(methodName);
                                        if(method != null){
                                            // A non-String return throws ClassCastException, which
                                            // is caught below, leaving the earlier value or no key
                                            // at all.
                                            String temp = (String) method.invoke(args[i]);
                                            jsonObject.put(String.format("param(%d)",i),temp);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log = new CGNormalReportLog.Builder(annotation.logTag(), annotation.moduleName()).logLevel(CGLog.LogLevel.d).methodName(method.getName()).logs(String.format("ApiAnnotation method:%s ,params: %s", method.getName(), jsonObject.toString())
                ).build();
                    LogUtil.terminal(Log);

                    // The RUM copy carries the same params text, but with logType rum and without
                    // the "ApiAnnotation" prefix.
                    if(annotation.needRumReport()){
                        Log = new CGNormalReportLog.Builder(annotation.logTag(), annotation.moduleName())
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName(method.getName())
                                .logs(String.format("method:%s ,params: %s", method.getName(), jsonObject.toString())
                                ).build();
                        LogUtil.terminal(Log);
                    }
                    // Sent for every annotated call, whether or not a RUM report was made.
                    VerificationUtils.FunctionSendToPc(method.getName(),jsonObject.toString(),0);
                }
            });

        }
        long start = System.currentTimeMillis();
        // Runs on the caller's thread; exceptions from the target are rethrown as the original
        // exception and the timing log below is skipped.
        try {
            result = method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        long end = System.currentTimeMillis();
        // Written for every call that returns normally, annotated or not, under a fixed tag and
        // module.
        LogUtil.terminal(new CGNormalReportLog.Builder("AopInvocationHandler", "base").logLevel(CGLog.LogLevel.d).methodName(method.getName()).logs("ApiAnnotation " + method.getName() + " 方法耗时："+ (end -start) + "ms"
        ).build());

        return result;
    }

}
