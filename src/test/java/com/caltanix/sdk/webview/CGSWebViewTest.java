/*
 * Robolectric tests of the web view's JavaScript bridge. Each test sends messages to the native
 * object with a name, a JSON parameter string and a callback id, then idles the main looper. It
 * then reads the script the view evaluated in reply: a call to CGSBridge.onNativeResponse with
 * that id and the result as an escaped JSON string. The second test also sets a host file protocol
 * and checks that the save request reaches it.
 */
package com.caltanix.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeFileOperationProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGSWebViewTest {

    @Test
    public void pageStoresAndReadsValuesThroughTheBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CGSWebView view = new CGSWebView(activity);
        view.setActivity(activity);
        // Robolectric's shadow returns the object registered under NATIVE_OBJECT, so messages go
        // in as the page would send them.
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) shadowOf(view).getJavascriptInterface(BridgeWebView.NATIVE_OBJECT);

        bridge.send("dataStore_saveKeyValuePairs", "{\"score\":42}", "1");
        bridge.send("dataStore_getKeyValuePairs", "{\"keys\":[\"score\"]}", "2");
        // Replies are posted to the main looper, so idling runs both. The last evaluated script is
        // then the reply to id 2, the read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // The reply's JSON sits inside a script string, so its quotes appear with backslashes
        // before them.
        assertTrue(js, js.startsWith("CGSBridge.onNativeResponse(\"2\",") && js.contains("{\\\"score\\\":42}")
                && js.contains("\\\"success\\\":\\\"1\\\""));

        bridge.send("app_getAppInfo", "{}", "3");
        shadowOf(Looper.getMainLooper()).idle();
        js = shadowOf(view).getLastEvaluatedJavascript();
        // app_getAppInfo answers success "0" with code 1 in this environment.
        assertTrue(js, js.contains("\\\"success\\\":\\\"0\\\"") && js.contains("\\\"code\\\":1"));
    }

    @Test
    public void hostFileProtocolSavesThePhotoAndReportsSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CGSWebView view = new CGSWebView(activity);
        view.setActivity(activity);
        StringBuilder saved = new StringBuilder();
        // Only savePhotoToAlbumWithParamString records anything; the other methods do nothing.
        view.setCgsWebViewBridgeFileOperationProtocol(new CGSWebViewBridgeFileOperationProtocol() {
            public void getWebViewStorageRootPathWithResponseCallback(CGSWVJBResponseCallback callback) { }

            public void getImageFromAlbumWithResponseCallback(CGSWVJBResponseCallback callback) { }

            public void getFileFromAppWithResponseCallback(CGSWVJBResponseCallback callback) { }

            public void savePhotoToAlbumWithParamString(String param) {
                saved.append(param);
            }

            public void removeDirectoryWithParamString(String param) { }
        });
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) shadowOf(view).getJavascriptInterface(BridgeWebView.NATIVE_OBJECT);

        bridge.send("file_savePhotoToAlbum", "{\"filePath\":\"/tmp/p.png\"}", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // The parameter string reaches the protocol unchanged, and the page is told success "1".
        assertEquals("{\"filePath\":\"/tmp/p.png\"}", saved.toString());
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\\\"success\\\":\\\"1\\\""));
    }
}
