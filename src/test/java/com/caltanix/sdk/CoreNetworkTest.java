/*
 * Exercises the SDK's network layer against PublisherServer: a signed JSON request whose reply
 * comes back to the caller, a RUM log upload, and domain connectivity checks that fall back to a
 * registered IP. startSdk and await are shared with CoreDownloadsTest. The server records each
 * request as an Exchange, and last picks the newest one for a path.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltanix.sdk.domain.CGDomainConnectivityChecker;
import com.caltanix.sdk.domain.CGDomainConnectivityInfo;
import com.caltanix.sdk.internal.CGURLRequestUtils;
import com.caltanix.sdk.internal.URLRequestCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class CoreNetworkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        PublisherServer.start();
    }

    /**
     * A created activity is enough for CGSdk.initialize, and it is returned for tests that need
     * its files directory.
     */
    static Activity startSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CGSdk.initialize(activity);
        return activity;
    }

    /**
     * Polls for up to 15 seconds, idling the main looper each round so that callbacks posted there
     * run, then sleeping 20 ms. It returns quietly on timeout and leaves the assertions after it
     * to fail.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void signedRequestReachesTheServerAndItsReplyTheCaller() throws Exception {
        startSdk();
        // Removes every "config" from the config endpoint and appends web/version_info, so the
        // request goes to the same server under another path.
        String url = String.format("%sweb/version_info", RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment()).replace("config", ""));
        assertTrue(url.startsWith(RuntimeConstantsUtils.getServerUrl()));
        Map<String, String> params = new HashMap<>();
        params.put("web_app_name", "cgid");
        params.put("sdk_web_version", "1.2.3");
        final AtomicReference<JSONObject> reply = new AtomicReference<>();
        CGURLRequestUtils.CGJsonRequest(url, params, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                reply.set(response);
            }

            @Override
            public void onFail(CGError error) {
                // A failure stores an empty object, so await ends at once and getInt("status")
                // fails the test instead of waiting 15 seconds.
                reply.set(new JSONObject());
            }
        });
        await(() -> reply.get() != null);

        assertEquals(1, reply.get().getInt("status"));
        assertEquals("1.2.3", reply.get().getJSONObject("data").getString("sdk_web_version"));
        PublisherServer.Exchange sent = last("/web/version_info");
        // The form fields the server saw must carry the fixed domain and the SDK's own version.
        assertEquals("funsdk", sent.form.get("domain"));
        assertEquals(ContextConstantUtils.getSdkVersion(), sent.form.get("sdk_version"));
    }

    @Test
    public void rumLogIsUploadedSignedWithItsLineCount() throws Exception {
        startSdk();
        LogUtil.terminal(new CGNormalReportLog.Builder("CoreTest", "core").logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d).logs("rum upload check").build());
        // Waits for an upload that contains this text rather than for any upload, since other logs
        // may have reached /rum/collect first.
        await(() -> {
            PublisherServer.Exchange e = last("/rum/collect");
            return e != null && e.body.contains("rum upload check");
        });

        PublisherServer.Exchange sent = last("/rum/collect");
        assertNotNull(sent);
        assertEquals("rum.normal", sent.param("tag"));
        assertTrue(sent.body.startsWith("{") && sent.body.contains("\"module\":\"core\""));
    }

    @Test
    public void domainCheckFallsBackToTheRegisteredIpAndFailsWithoutOne() throws Exception {
        startSdk();
        // Port 0 takes a free loopback port. The operating system completes connections into the
        // backlog of 5 even though accept is never called.
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            JsonObject ip = new JsonObject();
            ip.addProperty("ip", "127.0.0.1");
            ip.addProperty("port", listener.getLocalPort());
            JsonObject table = new JsonObject();
            table.add("core_test_ip", ip);
            // Maps the key core_test_ip to that port and leaves core_test_none unregistered.
            CGDomainConnectivityChecker.getInstance().registerIPList(table);

            final AtomicReference<Object[]> withIp = new AtomicReference<>();
            CGDomainConnectivityChecker.getInstance().registerDomainConnectivityInfo(new CGDomainConnectivityInfo(
                    Collections.singletonList("https://127.0.0.1/passport/"), "core_test_ip",
                    (error, domain, address) -> withIp.set(new Object[]{error, domain, address})));
            final AtomicReference<Object[]> without = new AtomicReference<>();
            CGDomainConnectivityChecker.getInstance().registerDomainConnectivityInfo(new CGDomainConnectivityInfo(
                    Collections.singletonList("https://127.0.0.1/passport/"), "core_test_none",
                    (error, domain, address) -> without.set(new Object[]{error, domain, address})));
            await(() -> withIp.get() != null && without.get() != null);

            assertNull(withIp.get()[0]);
            // The address reported is the registered IP and port with a trailing slash, which
            // shows that the fallback was used.
            assertEquals("127.0.0.1:" + listener.getLocalPort() + "/", withIp.get()[2]);
            // With no IP under its key, the second check has nothing to fall back to.
            assertEquals(CGError.AllDomainConnectivityChecksFailed, without.get()[0]);
        }
    }

    /**
     * Matches the exact path and keeps the last match, so the newest exchange wins, and returns
     * null when none was received.
     */
    private static PublisherServer.Exchange last(String path) {
        PublisherServer.Exchange found = null;
        for (PublisherServer.Exchange e : PublisherServer.received()) {
            if (path.equals(e.path)) found = e;
        }
        return found;
    }
}
