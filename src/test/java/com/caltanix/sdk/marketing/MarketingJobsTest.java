/*
 * Drives the SDK's analytics, Adjust id and deep-link, BI upload and minor-privacy code through
 * CGSdk.initialize, against a PublisherServer started once for the class. Each test begins with a
 * new activity and user fp7 logged in. It then triggers work and polls with await, which keeps
 * draining the main looper so that posted callbacks run. BI uploads are found by scanning the
 * requests PublisherServer recorded for /bi/collect bodies that carry the event name. restartBi is
 * shared with the payment tests, so an upload left open by an earlier test does not block the
 * next.
 */
package com.caltanix.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.compliancesuite.minorprivacy.CGMinorprivacyHelper;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.marketing.adjust.deeplink.ShortDynamicLinkBean;
import com.caltanix.sdk.marketing.googleanalytics.CGGoogleanalyticsHelper;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.publisher.PublisherServer;

/** Marketing, Adjust deep links, BI upload and compliance, as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class MarketingJobsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server runs for the whole class and its received() list builds up across tests, so
        // lookups match requests by path and content rather than by order.
        PublisherServer.start();
    }

    @Before
    public void startSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CGSdk.initialize(activity);
        // The uid is set on the current user before logUserLogin, so helpers that read the user
        // see fp7; the analytics test checks that this id arrives.
        ContextConstantUtils.getCurrentUser().setUid("fp7");
        CGDataControl.logUserLogin("fp7");
    }

    /**
     * Polls for up to 15 seconds, idling the main looper every 10 ms. A timeout returns without
     * failing, so each caller asserts its condition afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void traceEventsAndUserIdReachAnalytics() throws Exception {
        // The Firebase instance is read by reflection from the private field mFirebaseAnalytics,
        // so the test can inspect the user id and events it recorded.
        Field field = CGGoogleanalyticsHelper.class.getDeclaredField("mFirebaseAnalytics");
        field.setAccessible(true);
        FirebaseAnalytics analytics = (FirebaseAnalytics) field.get(CGGoogleanalyticsHelper.getInstance());
        assertEquals("fp7", analytics.userId);
        CGMarketing.getInstance().onTraceData("level_up", new JSONObject().put("level", 3), -1);
        // This call passes 0x01 instead of -1 as its last argument, and the test expects it to
        // stay out of analytics, so the last recorded event is still level_up.
        CGMarketing.getInstance().onTraceData("not_for_analytics", new JSONObject(), 0x01);
        Pair<String, Bundle> last = analytics.events.get(analytics.events.size() - 1);
        assertEquals("level_up", last.first);
        // String.valueOf makes the check pass whether the level is stored as the number 3 or as
        // text.
        assertEquals("3", String.valueOf(last.second.get("level")));
        // cg_faid is filled in after start rather than at once, so the test waits for it before
        // checking that it is not empty.
        await(() -> ContextConstantUtils.getNormalKV("cg_faid") != null);
        assertFalse(TextUtils.isEmpty((String) ContextConstantUtils.getNormalKV("cg_faid")));
    }

    @Test
    public void adjustIdIsGivenAndKept() throws Exception {
        AtomicReference<String> adid = new AtomicReference<>();
        // The id comes back through a callback, and the test then checks that the same value was
        // stored under FP_MARKETING_ADJUST_ID.
        CGAdjustHelper.getInstance().requestAdjustId(adid::set);
        await(() -> adid.get() != null);
        assertFalse(TextUtils.isEmpty(adid.get()));
        assertEquals(adid.get(), LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "FP_MARKETING_ADJUST_ID", null));
    }

    @Test
    public void shortLinkIsBuiltAndItsDeferredLinkGivesThePayload() throws Exception {
        AtomicReference<String> shortLink = new AtomicReference<>();
        AtomicReference<String> payload = new AtomicReference<>();
        CGAdjustHelper.getInstance().setAdjustDeepLinkDelegate(new CGAdjustHelper.AdjustDeepLinkDelegate() {
            @Override
            public void OnShareToMessengerCallback(CGError error) {
            }

            @Override
            public void OnBuildShortLinkCallback(String link, CGError error) {
                // A null link becomes an error text, so await also ends on failure, and the
                // contains check below then fails with the error code in its message.
                shortLink.set(link != null ? link : "error " + error.getErrCode());
            }

            @Override
            public void OnRequestPayloadCallback(String value, CGError error) {
                // Empty payloads are ignored, so await waits for the first non-empty one.
                if (!TextUtils.isEmpty(value)) {
                    payload.set(value);
                }
            }
        });
        // BI is restarted before the link is built, so the attribution record is not queued behind
        // an upload left open by an earlier test.
        restartBi();
        CGAdjustHelper.getInstance().buildShortDynamicLink(ShortDynamicLinkBean.fromJson("{\"campaign\":\"spring\",\"payload\":\"gift-42\"}"));
        await(() -> shortLink.get() != null);
        assertTrue(shortLink.get(), shortLink.get().contains("/deeplink/s/"));
        // The code is the path segment after the last slash; for example, a link ending in
        // /deeplink/s/abc gives abc.
        String code = shortLink.get().substring(shortLink.get().lastIndexOf('/') + 1);

        // The URI carries cg_type=adjust, the sender fp7 and that code; parsing it should return
        // the payload gift-42 that was given when the link was built.
        CGAdjustHelper.getInstance().parseDelayDeeplinkPayload(Uri.parse("game://open?cg_type=adjust&sender_id=fp7&code=" + code));
        await(() -> payload.get() != null);
        assertEquals("gift-42", payload.get());
        // The link's attribution is an installed-from-short-link BI record, signed with its own key.
        await(() -> biUpload("installed_from_shortlink") != null);
        PublisherServer.Exchange upload = biUpload("installed_from_shortlink");
        assertNotNull(upload);
        assertEquals("sdk.short.share", upload.param("tag"));
    }

    @Test
    public void biRecordsHeldForWantOfAConfigGoOutOnceItComes() throws Exception {
        JSONObject config = ContextConstantUtils.getConfig().getJSONObject("bi");
        CGBi.getInstance().onDestroy();
        // BI is reinitialised from a copy of the real config with an empty appid. The record
        // reported next is expected to wait, which shows as a log line containing appTag==null.
        CGBi.getInstance().initialize(new JSONObject(config.toString()).put("appid", ""));
        CGBi.getInstance().sdkReportDot("held_for_config", new JsonObject());
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("appTag==null")));
        // Initialising again with the original config should send the waiting record without
        // another report call.
        CGBi.getInstance().initialize(config);
        await(() -> biUpload("held_for_config") != null);
        assertNotNull(biUpload("held_for_config"));
    }

    /**
     * BI starts anew, as with the app: a test's end drops the answer of an upload still in flight,
     * which would hold the queue.
     */
    public static void restartBi() throws Exception {
        CGBi.getInstance().onDestroy();
        CGBi.getInstance().initialize(ContextConstantUtils.getConfig().getJSONObject("bi"));
    }

    /**
     * Returns the first recorded /bi/collect request whose raw body contains the event name as a
     * JSON "event" field, or null. The match is a substring test, so key order and spacing in the
     * body matter.
     */
    private static PublisherServer.Exchange biUpload(String event) {
        for (PublisherServer.Exchange request : PublisherServer.received()) {
            if ("/bi/collect".equals(request.path) && request.body.contains("\"event\":\"" + event + "\"")) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void minorsDeviceIdsAreHiddenUntilParentsAuthorize() {
        CGMinorprivacyHelper minorPrivacy = CGMinorprivacyHelper.getInstance();
        try {
            // Age tag 1 with parents not authorized should blank the Android id and the device
            // name; once parents authorize, the device name comes back.
            minorPrivacy.setAgeTag(1);
            minorPrivacy.setParentsAuthorized(0);
            assertEquals("", CGSPrivacyDataManager.getInstance().getAndroidID());
            assertEquals("", CGSPrivacyDataManager.getInstance().getDeviceName());
            minorPrivacy.setParentsAuthorized(1);
            assertFalse(TextUtils.isEmpty(CGSPrivacyDataManager.getInstance().getDeviceName()));
        } finally {
            // The age tag is reset in finally so that later tests in the same process see device
            // ids again.
            minorPrivacy.setAgeTag(0);
        }
    }
}
