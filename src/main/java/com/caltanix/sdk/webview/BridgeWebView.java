package com.caltanix.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.caltanix.sdk.utils.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a two-way message bridge between the page and named native handlers.
 * The page calls {@code CGSBridgeNative.send(handlerName, data, callbackId)}; the handler's answer
 * comes back as {@code CGSBridge.onNativeResponse(callbackId, data)}. Native calls the page with
 * {@code CGSBridge.onNativeCall(handlerName, data, callbackId)}, and the page answers with
 * {@code CGSBridgeNative.respond(callbackId, data)}.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BridgeWebView extends WebView {
    public static final String NATIVE_OBJECT = "CGSBridgeNative";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Read and increased only in callHandler; ids run native_1, native_2 and so on.
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Registered in the constructor, before any page loads, so the object is there from the
        // first page.
        addJavascriptInterface(new NativeBridge(), NATIVE_OBJECT);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A second handler under the same name replaces the first.
        handlers.put(handlerName, handler);
    }

    // evaluateJavascript must run on the UI thread, so call this from the main thread.
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "native_" + (++uniqueId);
        responseCallbacks.put(callbackId, callBack);
        // JSONObject.quote makes each value a JS string literal, escaping quotes and line breaks.
        // A null passes as an empty string.
        evaluateJavascript("CGSBridge.onNativeCall(" + JSONObject.quote(handlerName) + "," + JSONObject.quote(data)
                + "," + JSONObject.quote(callbackId) + ")", null);
    }

    /** The host activity's results (file and image pickers) arrive here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The object the page reaches as CGSBridgeNative; calls come on the JS thread and are handled on the main thread. */
    public class NativeBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // Interface methods run on a WebView background thread. Posting moves the handler
            // lookup and evaluateJavascript to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        // The page gets no response for this callbackId.
                        LogUtil.terminal(LogUtil.LogType.e, null, "BridgeWebView", "no handler: " + handlerName);
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            evaluateJavascript("CGSBridge.onNativeResponse(" + JSONObject.quote(callbackId) + ","
                                    + JSONObject.quote(answer) + ")", null);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removed on the first answer, so a second answer or an unknown id is ignored.
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
