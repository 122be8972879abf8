package com.caltanix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.payment.CGPayment.ResultType;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.publisher.PublisherServer;

/** The payment jobs through CGPayment and the Google helper, against the billing and server stand-ins. */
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
        BillingStandIn.addProduct("gems_100", "inapp", "100 Gems", 990000, "USD");
        BillingStandIn.addProduct("vip_month", "subs", "VIP month", 4990000, "USD");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CGSdk.initialize(activity);
        ContextConstantUtils.getCurrentUser().setUid("fp1");
        CGDataControl.logUserLogin("fp1");
        CGPayment.getInstance().setDelegate((fpid, type, params) -> {
            synchronized (results) {
                results.add(new Object[]{fpid, type, params});
            }
        });
        CGPayment.getInstance().startHelper(new ArrayList<>(Arrays.asList("gems_100", "vip_month", "")), new ArrayList<>(Arrays.asList("vip_month")));
        Object[] init = await(ResultType.PAYINITSUCCESS);
        assertNotNull("catalogue loaded", init);
        results.clear();
    }

    @After
    public void finishFlows() throws Exception {
        idle(300);
    }

    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the first result of that type and returns it (null after 15 s). */
    Object[] await(ResultType type) throws InterruptedException {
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
        return null;
    }

    static Object param(Object[] result, int i) {
        return ((Object[]) result[2])[i];
    }

    @Test
    public void catalogueListsEachProductWithItsPrice() throws Exception {
        CGPayment.getInstance().startHelper(new ArrayList<>(Arrays.asList("gems_100", "vip_month")), null);
        JSONArray products = new JSONArray((String) param(await(ResultType.PAYINITSUCCESS), 0));
        assertEquals(2, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            boolean gems = product.getString("productId").equals("gems_100");
            assertEquals(gems ? "$0.99" : "$4.99", product.getString("price"));
            assertEquals(gems ? 990000 : 4990000, product.getLong("price_amount_micros"));
        }
        assertTrue(CGPayment.getInstance().canMakePurchases());
    }

    @Test
    public void purchaseEndsCancelledUnlessATestQueuedIt() throws Exception {
        CGPayment.getInstance().buy("gems_100", "s1", "cargo-1");
        CGError error = (CGError) param(await(ResultType.PURCHASEFAIL), 0);
        assertEquals(CGError.GoogleIabUserCanceled.getErrCode(), error.getErrCode());
    }

    @Test
    public void queuedPurchaseIsVerifiedByTheServerAndConsumed() throws Exception {
        BillingStandIn.queuePurchase("gems_100", false);
        CGPayment.getInstance().buy("gems_100", "s1", "cargo-1");
        Object[] success = await(ResultType.PURCHASESUCCESSWITHPROVIDERID);
        assertNotNull(success);
        assertEquals("fp1", success[0]);
        assertEquals("gems_100", param(success, 0));
        idle(300);
        CGPayment.getInstance().checkOwnedPurchases();
        assertEquals("[]", param(await(ResultType.CHECKSUBSCRIPTORDERLIST), 0));
    }
}
