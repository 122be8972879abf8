/*
 * Exercises purchase flows through CGPayment and CGGoogleiabHelper. Covered are server-checked
 * consumption, delivery of owned purchases on resume, checks on purchases handed in as JSON, the
 * billing country sent to BI, and refusals of a repeated buy or a currency outside the white list.
 * Before each test, three products are registered with BillingStandIn, the SDK starts with user
 * fp1, and a delegate appends every result to a shared list that await scans by result type while
 * draining the main looper. Setup requires startHelper to report PAYINITSUCCESS and then clears
 * the list, so each test matches only its own results. After each test the looper is drained for
 * 300 ms so that flows still running can finish.
 */
package com.caltanix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CallbackObject;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.MarketingJobsTest;
import com.caltanix.sdk.payment.CGPayment.ResultType;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.sdk.utils.DeviceUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import standin.publisher.PublisherServer;

/**
 * The payment rules the bridge's tests (CaltaNixCenterTest) don't reach, through CGPayment and the
 * Google helper, against the billing and server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /** Each delegate result: {fpid, type, params}. */
    private final List<Object[]> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        PublisherServer.start();
    }

    @Before
    public void startSdk() throws Exception {
        BillingStandIn.reset();
        // Two in-app products and one subscription are registered by id and type. Their ids match
        // the list that startHelper receives below.
        BillingStandIn.addProduct("gems_100", "inapp", "100 Gems", 990000, "USD");
        BillingStandIn.addProduct("vip_month", "subs", "VIP month", 4990000, "USD");
        BillingStandIn.addProduct("remove_ads", "inapp", "No ads", 2990000, "USD");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CGSdk.initialize(activity);
        ContextConstantUtils.getCurrentUser().setUid("fp1");
        CGDataControl.logUserLogin("fp1");
        // The delegate's additions and await's scan lock the same list, so a result added from
        // another thread is never read while the list is changing.
        CGPayment.getInstance().setDelegate((fpid, type, params) -> {
            synchronized (results) {
                results.add(new Object[]{fpid, type, params});
            }
        });
        CGPayment.getInstance().startHelper(new ArrayList<>(Arrays.asList("gems_100", "vip_month", "remove_ads", "")), new ArrayList<>(Arrays.asList("remove_ads")));
        Object[] init = await(ResultType.PAYINITSUCCESS);
        assertNotNull("catalogue loaded", init);
        // Clearing drops the init result, so later awaits see only results produced by the test
        // body.
        results.clear();
    }

    @After
    public void finishFlows() throws Exception {
        idle(300);
    }

    /**
     * Drains the main looper for a fixed time, unlike await, which returns as soon as it finds a
     * match.
     */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the first result of that type and returns it (null after 15 s). */
    Object[] await(ResultType type) throws InterruptedException {
        // Each pass scans from the oldest result, so when a type occurs twice the first one is
        // returned; tests clear the list between phases to reach later results.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (results) {
                for (Object[] result : results) {
                    if (result[1] == type) {
                        return result;
                    }
                }
            }
            Thread.sleep(10);
        }
        // A null return makes the caller's assertNotNull fail, or makes param throw, instead of
        // hanging.
        return null;
    }

    static Object param(Object[] result, int i) {
        // The delegate's params array sits at index 2 of each stored result, and this returns its
        // element i.
        return ((Object[]) result[2])[i];
    }

    @Test
    public void queuedPurchaseIsVerifiedByTheServerAndConsumed() throws Exception {
        // A purchase of gems_100 is queued for the store to return when buy runs.
        BillingStandIn.queuePurchase("gems_100", false);
        CGPayment.getInstance().buy("gems_100", "s1", "cargo-1");
        // Delivery is reported from the store's answer to the consume: this waits for the consume.
        Object[] success = await(ResultType.PURCHASESUCCESSWITHPROVIDERID);
        assertNotNull(success);
        assertEquals("fp1", success[0]);
        assertEquals("gems_100", param(success, 0));
        CGPayment.getInstance().checkOwnedPurchases();
        // Once the purchase is consumed, the owned-purchase check should list nothing, which
        // appears as the JSON text [].
        assertEquals("[]", param(await(ResultType.CHECKSUBSCRIPTORDERLIST), 0));
    }

    /** An order made by the SDK whose purchase was left unfinished. */
    private String order(String productId, String cargo) throws Exception {
        // A one-element array lets the anonymous callback set the order id. The loop below polls
        // it for up to 10 seconds and returns null on timeout.
        final String[] orderId = new String[1];
        // upLoadPayload creates an order for the product and cargo. The callback's first param is
        // a JsonObject, and its payment_callback_info is taken as the order id.
        CGPayment.getInstance().upLoadPayload(productId, cargo, "pay.1001", "11", CGPayment.getInstance().getPaymentUrl(), "s1",
                new HashMap<>(), new CallbackObject<CGError>() {
                    @Override
                    public void callback(CGError error, Object... params) {
                        orderId[0] = ((JsonObject) params[0]).get("payment_callback_info").getAsString();
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (orderId[0] == null && System.currentTimeMillis() < end) {
            idle(20);
        }
        return orderId[0];
    }

    @Test
    public void ownedPurchasesAreDeliveredOnResumeByTheirOrder() throws Exception {
        // An order the SDK made: the server confirms it and the purchase is delivered.
        BillingStandIn.addOwnedPurchase("gems_100", "fp1", order("gems_100", "cargo-3"));
        // On resume the payment module looks at owned purchases; this one carries the SDK's own
        // order, so the server confirms it and it is delivered.
        CGSdk.getModule("payment").onResume();
        assertEquals("gems_100", param(await(ResultType.PURCHASESUCCESSWITHPROVIDERID), 0));

        // No order (a points purchase): the game names it, then gives its cargo.
        results.clear();
        // An owned purchase with no order is reported as NONPREORDERPURCHASES and waits until the
        // game supplies cargo through setThroughCargoForOngoingPurchases.
        BillingStandIn.addOwnedPurchase("gems_100", "fp1", null);
        CGSdk.getModule("payment").onResume();
        assertEquals("[\"gems_100\"]", param(await(ResultType.NONPREORDERPURCHASES), 0));
        CGPayment.getInstance().setThroughCargoForOngoingPurchases("gems_100", "s1", "points-cargo");
        assertNotNull(await(ResultType.PURCHASESUCCESSWITHPROVIDERID));
        boolean sent = false;
        for (PublisherServer.Exchange request : PublisherServer.received()) {
            // The cargo must reach the server as through_cargo on a request whose path ends in
            // google_points/; the |= keeps the flag set once any request matches.
            sent |= request.path.endsWith("google_points/") && "points-cargo".equals(request.param("through_cargo"));
        }
        assertTrue(sent);

        // An order the server does not know: it refuses and the purchase fails.
        results.clear();
        // An order id the server has no record of ends in PURCHASEFAIL with the
        // UnsuccessfulPaymentResponsedata code.
        BillingStandIn.addOwnedPurchase("gems_100", "fp1", "ORD-unknown");
        CGSdk.getModule("payment").onResume();
        CGError error = (CGError) param(await(ResultType.PURCHASEFAIL), 0);
        assertEquals(CGError.UnsuccessfulPaymentResponsedata.getErrCode(), error.getErrCode());
    }

    @Test
    public void purchaseHandedInFromOutsideIsVerifiedOnlyWhenTheStoreMadeIt() throws Exception {
        Purchase owned = BillingStandIn.addOwnedPurchase("gems_100", "fp1", null);
        // The JSON handed to paymentServerApi is the purchase's original JSON plus its signature
        // and the type inapp.
        JSONObject raw = new JSONObject(owned.getOriginalJson()).put("signature", owned.getSignature()).put("type", "inapp");
        CGGoogleiabHelper.getInstance().paymentServerApi(1, raw.toString());
        boolean verified = false;
        // Up to 750 rounds of 20 ms idling, about 15 seconds, searching the logs for the consume
        // message that names this purchase token.
        for (int i = 0; i < 750 && !verified; i++) {
            idle(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                verified |= item.msg.contains("Request sent, try to consume purchase") && item.msg.contains(owned.getPurchaseToken());
            }
        }
        assertTrue("the server confirmed the store's purchase", verified);
        boolean sent = false;
        for (PublisherServer.Exchange request : PublisherServer.received()) {
            // The request to googleplayiap/ must carry the original JSON unchanged as signed_data,
            // together with its signature, so the server checks exactly the text that was signed.
            sent |= request.path.endsWith("googleplayiap/") && owned.getOriginalJson().equals(request.param("signed_data"))
                    && owned.getSignature().equals(request.param("signature"));
        }
        assertTrue(sent);

        // A purchase JSON written by hand, signed as the store signs, is one the store never sold.
        String handMade = new JSONObject().put("orderId", "GPA.HAND-1").put("packageName", "standin").put("productId", "gems_100")
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", "hand-made-token")
                .put("acknowledged", false).put("obfuscatedAccountId", "fp1").toString();
        // A purchase that is validly signed but was never sold is refused by the server and fails
        // with the same code as an unknown order.
        CGGoogleiabHelper.getInstance().paymentServerApi(1, new JSONObject(handMade).put("signature", BillingStandIn.sign(handMade)).put("type", "inapp").toString());
        assertEquals(CGError.UnsuccessfulPaymentResponsedata.getErrCode(), ((CGError) param(await(ResultType.PURCHASEFAIL), 0)).getErrCode());
    }

    @Test
    public void billingCountryIsKeptAndUploadedToBi() throws Exception {
        // BI is restarted and the payment module destroyed, so startHelper runs again and reports
        // the billing country afresh.
        MarketingJobsTest.restartBi();
        CGSdk.getModule("payment").onDestroy();
        CGPayment.getInstance().startHelper(new ArrayList<>(Arrays.asList("gems_100")), null);
        await(ResultType.PAYINITSUCCESS);
        String country = Locale.getDefault().getCountry();
        // The billing country stored under country_code_billing is expected to equal the default
        // locale's country.
        assertEquals(country, ContextConstantUtils.getNormalKV("country_code_billing"));
        PublisherServer.Exchange upload = null;
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds for a /bi/collect upload whose body has this country_code;
        // within a scan, the last matching request wins.
        while (upload == null && System.currentTimeMillis() < end) {
            for (PublisherServer.Exchange request : PublisherServer.received()) {
                if ("/bi/collect".equals(request.path) && request.body.contains("\"country_code\":\"" + country + "\"")) {
                    upload = request;
                }
            }
            idle(20);
        }
        assertNotNull(upload);
        assertEquals("bi.1001.core", upload.param("tag"));
        // The test recomputes the signature from the tag, the timestamp the request itself sent
        // and the fixed key given here, and expects it to match the one uploaded.
        assertEquals(DeviceUtils.makeSignature("bi.1001.core", upload.param("timestamp"), "bi-key-1001"), upload.param("signature"));
    }

    @Test
    public void buyRefusesASecondBuyWithinTheWindow() throws Exception {
        CGPayment.getInstance().buy("gems_100", "s1", "c");
        // The second buy follows the first at once, so it is refused with ProductInPurchase; the
        // first buy's own result is not checked.
        CGPayment.getInstance().buy("gems_100", "s1", "c");
        assertEquals(CGError.ProductInPurchase.getErrCode(), ((CGError) param(await(ResultType.PURCHASEFAIL), 0)).getErrCode());
    }

    @Test
    public void buyRefusesACurrencyOutsideTheWhiteList() throws Exception {
        // Private helper fields are reached by reflection so that the finally block can undo the
        // white-list setup.
        Field valid = CGGoogleiabHelper.class.getDeclaredField("mIsInValideCount");
        valid.setAccessible(true);
        try {
            // With a white list holding only EUR, buying a product priced in USD should fail with
            // UnsuccessfulPaymentCurrencyUnAvailable.
            CGGoogleiabHelper.getInstance().initialize(new JSONObject("{\"payment_app_id\":\"pay.1001\",\"backend_ensure\":false,\"currency_white_list\":[\"EUR\"]}"));
            CGPayment.getInstance().startHelper(new ArrayList<>(Arrays.asList("gems_100")), null);
            await(ResultType.PAYINITSUCCESS);
            CGPayment.getInstance().buy("gems_100", "s1", "c");
            assertEquals(CGError.UnsuccessfulPaymentCurrencyUnAvailable.getErrCode(), ((CGError) param(await(ResultType.PURCHASEFAIL), 0)).getErrCode());
        } finally {
            Field whiteList = CGGoogleiabHelper.class.getDeclaredField("mCurrencyWhiteList");
            whiteList.setAccessible(true);
            // The white list is cleared and mIsInValideCount set to true, so the EUR-only setup
            // does not carry into later tests.
            whiteList.set(CGGoogleiabHelper.getInstance(), null);
            valid.set(CGGoogleiabHelper.getInstance(), true);
        }
    }
}
