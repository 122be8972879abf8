package lansavan.cd.sdk.caltanix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.unity3d.CGAccountWrapper;
import com.caltanix.sdk.unity3d.CGWrapperUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * The bridge's way into the CG SDK: starts it and logs in (a guest account, or the saved session)
 * to get the FPID, keeps the install time, and runs Unity's purchase calls through CGPayment.
 * Payment answers reach Unity as JSON {"success": ..., ...}: OnGetIapPrice (the catalogue with
 * prices), OnPurchaseResult (sku and provider order id, or the error and whether the user
 * backed out), OnGetOwnedProducts (owned subscriptions) and OnFetchCountryCode (the billing
 * country).
 */
public class CaltaNixCenter {
    /**
     * Renaming this file or the key below loses install times games have already set.
     */
    private static final String PREFS = "caltanix_center";
    private static final String INSTALL_TIME_KEY = "install_time";

    private Context mContext;
    private ICaltaNixResult mResult;
    /**
     * Set only by a successful login; a failed login leaves the last FPID in place.
     */
    private String mFpid = "";

    /**
     * Both delegates are set before the login below so no answer to it can arrive unheard.
     */
    public void init(Activity activity, ICaltaNixResult result) {
        // The application context is kept so the center does not hold on to the activity.
        mContext = activity.getApplicationContext();
        mResult = result;
        CGSdk.initialize(activity);
        CGPayment.getInstance().setDelegate(this::onPaymentResult);
        // The game's own CGAccountWrapper.setDelegate later takes the callback over; the bridge
        // still hears every login, so the FPID follows an account switch.
        CGAccountWrapper.setBridgeDelegate(this::onAccountResult);
        CGAccount.getInstance().login(CGAccountType.Express);
    }

    /**
     * Only OnLoginSuccess and OnLoginError are acted on; other callback names are ignored.
     */
    private void onAccountResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String func = json.optString(CGWrapperUtils.CALLBACK_FUNCTION_NAME);
            if ("OnLoginSuccess".equals(func)) {
                // A session missing from the answer reads as {}, which gives an FPID of "".
                JSONObject session = new JSONObject(json.optString(CGWrapperUtils.SESSION, "{}"));
                mFpid = session.optString("fpid", "");
                report(mFpid, session);
            } else if ("OnLoginError".equals(func)) {
                // mFpid is left unchanged; listeners get "" with the error JSON.
                report("", json);
            }
        } catch (Exception e) {
            // Unreadable JSON is only logged; listeners hear nothing.
            LogCenter.eTest("caltanix answer unreadable: " + result);
        }
    }

    private void report(String fpid, JSONObject json) {
        LogCenter.eTest("caltanix login fpid: " + fpid);
        if (mResult != null) {
            mResult.onLogin(fpid, json);
        }
    }

    public String getFpid() {
        return mFpid;
    }

    public boolean CanMakePurchase() {
        return CGPayment.getInstance().canMakePurchases();
    }

    /** priceInfo: the product ids, as a JSON array or separated by commas. */
    public void RequestPurchaseProducts(String priceInfo) {
        // Text like "a, b" is not a JSON array, so it is split instead and gives ids "a" and "b".
        List<String> productIds = new ArrayList<>();
        try {
            JSONArray ids = new JSONArray(priceInfo);
            for (int i = 0; i < ids.length(); i++) {
                productIds.add(ids.optString(i));
            }
        } catch (Exception notJson) {
            for (String id : String.valueOf(priceInfo).split(",")) {
                productIds.add(id.trim());
            }
        }
        // The answer comes back to onPaymentResult as PAYINITSUCCESS or PAYINITFAIL and goes to
        // Unity as OnGetIapPrice.
        CGPayment.getInstance().startHelper(productIds, null);
    }

    /**
     * The type is only logged; this overload sends an empty signature.
     */
    public void DoPurchase(String sku, String type) {
        DoPurchase(sku, type, "");
    }

    /** The signature goes with the order as its cargo and comes back with the delivery. */
    public void DoPurchase(String sku, String type, String signature) {
        LogCenter.eTest("caltanix purchase " + sku + " " + type);
        // The result comes back to onPaymentResult and goes to Unity as OnPurchaseResult.
        CGPayment.getInstance().buy(sku, null, signature);
    }

    public void QuerySubscribeProducts() {
        CGPayment.getInstance().checkOwnedPurchases();
    }

    /** The Play billing country found when billing connected; before that, the one kept from a past run. */
    public void fetchCountryCode() {
        // This is read on every call, so a billing country found after billing connects takes over
        // from the stored one.
        Object billingCountry = ContextConstantUtils.getNormalKV("country_code_billing");
        String country = billingCountry != null ? billingCountry.toString()
                : LocalStorageUtils.retrieve(mContext, "privacy_country_code", "");
        // success is false when the country found is null or empty.
        send("OnFetchCountryCode", new JSONObject(), "country_code", country, !TextUtils.isEmpty(country));
    }

    /**
     * params[0] carries the payload: a JSON string of products, the sku, or a CGError on failure.
     * If a cast or a JSON parse fails, the answer is only logged and Unity gets nothing.
     */
    private void onPaymentResult(String fpid, CGPayment.ResultType type, Object... params) {
        Object first = params.length > 0 ? params[0] : null;
        JSONObject answer = new JSONObject();
        try {
            if (first instanceof CGError) {
                // Any CGError is put on the answer as "error" before the per-type fields are
                // added.
                answer.put("error", new JSONObject(((CGError) first).toJsonString()));
            }
            switch (type) {
                case PAYINITSUCCESS:
                    send("OnGetIapPrice", answer, "products", new JSONArray((String) first), true);
                    break;
                case PAYINITFAIL:
                    send("OnGetIapPrice", answer, "products", new JSONArray(), false);
                    break;
                case PURCHASESUCCESS:
                case PURCHASESUCCESSWITHPROVIDERID:
                    // The provider order id is the second param; it is "" when the SDK gave none.
                    answer.put("order", params.length > 1 ? params[1] : "");
                    send("OnPurchaseResult", answer, "sku", first, true);
                    break;
                case PURCHASEFAIL:
                    // Comparing error codes lets Unity tell a user who backed out from a real
                    // failure.
                    boolean canceled = ((CGError) first).getErrCode() == CGError.GoogleIabUserCanceled.getErrCode();
                    send("OnPurchaseResult", answer, "canceled", canceled, false);
                    break;
                case CHECKSUBSCRIPTORDERLIST:
                    send("OnGetOwnedProducts", answer, "products", new JSONArray((String) first), true);
                    break;
                case CHECKSUBSCRIPTORDERLISTERROR:
                    send("OnGetOwnedProducts", answer, "products", new JSONArray(), false);
                    break;
                default:
                    // Other result types reach Unity in no form; they are only logged.
                    LogCenter.eTest("caltanix payment " + type + " for " + fpid);
            }
        } catch (Exception e) {
            LogCenter.eTest("caltanix payment answer unreadable: " + type + " " + e);
        }
    }

    /**
     * The answer may already hold "error", for example
     * {"error":{...},"success":false,"canceled":true}. If building it fails, what was built so far
     * is still sent.
     */
    private void send(String method, JSONObject answer, String key, Object value, boolean success) {
        try {
            answer.put("success", success).put(key, value);
        } catch (Exception e) {
            LogCenter.eTest("caltanix answer not built: " + e);
        }
        SDKManager.getInstance().send2Unity(method, answer.toString());
    }

    /**
     * Must follow init, because prefs() needs the context. The value replaces the package install
     * time from then on; 0 brings the package time back.
     */
    public void setInstallTime(long installTime) {
        prefs().edit().putLong(INSTALL_TIME_KEY, installTime).apply();
    }

    /**
     * The time the game set, else the time the app was first installed; 0 before init.
     */
    public long getInstallTime() {
        // Before init there are no prefs to read.
        if (mContext == null) {
            return 0;
        }
        long installTime = prefs().getLong(INSTALL_TIME_KEY, 0);
        // 0 means the game set no time. The package time is not stored, so it is read again on
        // every call.
        if (installTime == 0) {
            try {
                // firstInstallTime is in milliseconds since the epoch.
                installTime = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                installTime = 0;
            }
        }
        return installTime;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
