/*
 * Drives the game-facing SDKManager calls for prices, purchases, owned products, country code,
 * Adjust info and account identity, and checks the JSON answers sent back to Unity. Each test
 * starts a bridge whose billing catalogue holds two products and waits until a login has filled
 * SDKManager.FPID. After each test, pending work is settled. Answers are read by Unity method name
 * through BridgeHost.sent, so a test that calls one method several times must await increasing
 * counts. Most tests load the catalogue first, because purchases look products up in it.
 */
package lansavan.cd.sdk.caltanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingStandIn;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.sdk.unity3d.CGAccountWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lansavan.cd.sdk.BridgeHost;
import lansavan.cd.sdk.SDKManager;
import standin.publisher.PublisherServer;

/** Unity's purchase, country and Adjust calls through SDKManager and CaltaNixCenter into the CG SDK. */
@RunWith(RobolectricTestRunner.class)
public class CaltaNixCenterTest {
    private static SDKManager sdk() {
        return SDKManager.getInstance();
    }

    @Before
    public void startBridge() throws Exception {
        BillingStandIn.reset();
        // Prices are in micros: 990000 is 0.99 USD, shown as "$0.99", and 4990000 shows as
        // "$4.99".
        BillingStandIn.addProduct("gems_100", "inapp", "100 Gems", 990000, "USD");
        BillingStandIn.addProduct("vip_month", "subs", "VIP month", 4990000, "USD");
        BridgeHost.launch(null);
        // Waits up to 200 × 20 ms = 4 s for the launch's login to set FPID. The bridge idles each
        // round so queued work can run. Nothing is asserted here, so a login that never finishes
        // surfaces later as a test failure.
        for (int i = 0; i < 200 && SDKManager.FPID.isEmpty(); i++) {
            Thread.sleep(20);
            BridgeHost.idle();
        }
    }

    @After
    public void settle() throws Exception {
        BridgeHost.settle();
    }

    /** The last answer Unity got on method (waits for the count-th one; null after 15 s). */
    private static JSONObject await(String method, int count) throws Exception {
        // 750 rounds of 20 ms make the 15 s limit. It returns the newest answer, not the count-th
        // one, so extra answers replace the expected one. With count 2 it keeps polling while only
        // one answer exists.
        for (int i = 0; i < 750; i++) {
            List<String> sent = BridgeHost.sent(method);
            if (sent.size() >= count) {
                return new JSONObject(sent.get(sent.size() - 1));
            }
            BridgeHost.idle();
            Thread.sleep(20);
        }
        return null;
    }

    private static JSONObject catalogue() throws Exception {
        sdk().GetIapPrice("[\"gems_100\",\"vip_month\"]");
        return await("OnGetIapPrice", 1);
    }

    @Test
    public void getIapPriceGivesTheCatalogueWithPrices() throws Exception {
        JSONObject answer = catalogue();
        assertTrue(answer.getBoolean("success"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(2, products.length());
        for (int i = 0; i < products.length(); i++) {
            // Each price is matched by product id, so the order of products in the answer does not
            // matter.
            JSONObject product = products.getJSONObject(i);
            assertEquals(product.getString("productId").equals("gems_100") ? "$0.99" : "$4.99", product.getString("price"));
        }
        assertTrue(sdk().CanMakePurchase());
    }

    @Test
    public void purchaseIsCancelledUnlessATestQueuedIt() throws Exception {
        // Without a queued purchase, billing answers this first purchase as a cancel.
        catalogue();
        sdk().DoPurchase("gems_100", "inapp");
        JSONObject cancelled = await("OnPurchaseResult", 1);
        assertFalse(cancelled.getBoolean("success"));
        assertTrue(cancelled.getBoolean("canceled"));

        // Queues one purchase of gems_100 so the next DoPurchase, the three-argument overload,
        // succeeds. Count 2 is awaited because the cancelled answer is still in the sent list.
        BillingStandIn.queuePurchase("gems_100", false);
        sdk().DoPurchase("gems_100", "inapp", "cargo-7");
        JSONObject delivered = await("OnPurchaseResult", 2);
        assertTrue(delivered.toString(), delivered.getBoolean("success"));
        assertEquals("gems_100", delivered.getString("sku"));
        assertFalse(delivered.getString("order").isEmpty());
    }

    @Test
    public void ownedSubscriptionsAreListed() throws Exception {
        catalogue();
        BillingStandIn.queuePurchase("vip_month", false);
        sdk().DoPurchase("vip_month", "subs");
        assertTrue(await("OnPurchaseResult", 1).getBoolean("success"));
        // Lets the purchase's follow-up work finish before owned products are asked for.
        BridgeHost.settle();
        sdk().GetOwnedProducts();
        JSONObject owned = await("OnGetOwnedProducts", 1);
        assertTrue(owned.getBoolean("success"));
        assertEquals("vip_month", owned.getJSONArray("products").getJSONObject(0).getString("product_id"));
    }

    @Test
    public void countryCodeAndAdjustInformation() throws Exception {
        catalogue();
        sdk().FetchCountryCode();
        // The expected code is the default Locale's country.
        assertEquals(Locale.getDefault().getCountry(), await("OnFetchCountryCode", 1).getString("country_code"));
        // The first call's return is dropped. After settling, a second call must give a non-empty
        // adid.
        sdk().GetAdjustInfo();
        BridgeHost.settle();
        assertFalse(new JSONObject(sdk().GetAdjustInfo()).getString("adid").isEmpty());
    }

    @Test
    public void unknownProductAndPurchaseBeforeLoginFail() throws Exception {
        catalogue();
        sdk().DoPurchase("no_such_product", "inapp");
        assertEquals(CGError.GoogleBillingBuyingSKUNotInDetailList.getErrCode(), await("OnPurchaseResult", 1).getJSONObject("error").getInt("errorCode"));

        // Clears the billing helper's private mUid by reflection so the next purchase runs with no
        // logged-in user. That second answer must carry UnsuccessfulPaymentUnLogin.
        Field uid = CGGoogleiabHelper.class.getDeclaredField("mUid");
        uid.setAccessible(true);
        uid.set(CGGoogleiabHelper.getInstance(), null);
        sdk().DoPurchase("gems_100", "inapp");
        assertEquals(CGError.UnsuccessfulPaymentUnLogin.getErrCode(), await("OnPurchaseResult", 2).getJSONObject("error").getInt("errorCode"));
    }

    @Test
    public void unavailableBillingGivesNoCatalogue() throws Exception {
        // Destroys the payment module first so the catalogue request must connect again, this time
        // to unavailable billing. The finally block restores availability for later tests.
        CGSdk.getModule("payment").onDestroy();
        BillingStandIn.setAvailable(false);
        try {
            JSONObject answer = catalogue();
            assertFalse(answer.getBoolean("success"));
            assertEquals(CGError.GoogleIabConnectionFailed.getErrCode(), answer.getJSONObject("error").getInt("errorCode"));
            assertFalse(sdk().CanMakePurchase());
        } finally {
            BillingStandIn.setAvailable(true);
        }
    }

    @Test
    public void fpidFollowsAnAccountSwitchAfterTheGameSetsItsDelegate() throws Exception {
        String first = sdk().GetFPID();
        List<String> game = new ArrayList<>();
        // The delegate is set before the account switch so the game's OnLoginSuccess answer lands
        // in the list.
        CGAccountWrapper.setDelegate(game::add);
        CGAccountWrapper.logout();
        CGAccountWrapper.login(2);
        // Polls up to 15 s until the FPID differs from the first account's.
        for (int i = 0; i < 750 && sdk().GetFPID().equals(first); i++) {
            BridgeHost.idle();
            Thread.sleep(20);
        }
        String second = sdk().GetFPID();
        assertNotEquals(first, second);
        assertEquals(second, SDKManager.FPID);
        assertTrue(game.stream().anyMatch(answer -> answer.contains("OnLoginSuccess") && answer.contains(second)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedLoginGivesNoFpid() throws Exception {
        assertFalse(SDKManager.FPID.isEmpty());
        // Saves the registered passport endpoint from PublisherServer's private static map and
        // swaps in one that answers 500. The finally block restores it so later launches can log
        // in.
        Field field = PublisherServer.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        Map<String, PublisherServer.Endpoint> endpoints = (Map<String, PublisherServer.Endpoint>) field.get(null);
        PublisherServer.Endpoint passport = endpoints.get("/passport/");
        assertNotNull(passport);
        PublisherServer.register("/passport/", request -> new PublisherServer.Reply(500, "down"));
        try {
            BridgeHost.launch(null);
            BridgeHost.settle();
            // A failed login leaves FPID empty instead of keeping the previous account's.
            assertEquals("", SDKManager.FPID);
            assertEquals("", sdk().GetFPID());
        } finally {
            PublisherServer.register("/passport/", passport);
        }
    }
}
