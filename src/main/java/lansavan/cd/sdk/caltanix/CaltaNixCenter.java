package lansavan.cd.sdk.caltanix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.unity3d.CGAccountWrapper;
import com.caltanix.sdk.unity3d.CGWrapperUtils;

import org.json.JSONObject;

import lansavan.cd.sdk.log.LogCenter;

/**
 * The bridge's way into the CG SDK: starts it and logs in (a guest account, or the saved session)
 * to get the FPID, and keeps the install time. Payment is not in this first form: it reports
 * that purchases can't be made yet.
 */
public class CaltaNixCenter {
    private static final String PREFS = "caltanix_center";
    private static final String INSTALL_TIME_KEY = "install_time";

    private Context mContext;
    private ICaltaNixResult mResult;
    private String mFpid = "";

    public void init(Activity activity, ICaltaNixResult result) {
        mContext = activity.getApplicationContext();
        mResult = result;
        CGSdk.initialize(activity);
        // The game's own CGAccountWrapper.setDelegate later takes the account answers over.
        CGAccountWrapper.setDelegate(this::onAccountResult);
        CGAccount.getInstance().login(CGAccountType.Express);
    }

    private void onAccountResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String func = json.optString(CGWrapperUtils.CALLBACK_FUNCTION_NAME);
            if ("OnLoginSuccess".equals(func)) {
                JSONObject session = new JSONObject(json.optString(CGWrapperUtils.SESSION, "{}"));
                mFpid = session.optString("fpid", "");
                report(mFpid, session);
            } else if ("OnLoginError".equals(func)) {
                report("", json);
            }
        } catch (Exception e) {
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
        return false;
    }

    public void RequestPurchaseProducts(String priceInfo) {
        LogCenter.eTest("payment not started: prices " + priceInfo);
    }

    public void DoPurchase(String sku, String type) {
        LogCenter.eTest("payment not started: purchase " + sku + " " + type);
    }

    public void DoPurchase(String sku, String type, String signature) {
        DoPurchase(sku, type);
    }

    public void QuerySubscribeProducts() {
        LogCenter.eTest("payment not started: owned products");
    }

    public void fetchCountryCode() {
        LogCenter.eTest("payment not started: country code");
    }

    public void setInstallTime(long installTime) {
        prefs().edit().putLong(INSTALL_TIME_KEY, installTime).apply();
    }

    /**
     * The time the game set, else the time the app was first installed; 0 before init.
     */
    public long getInstallTime() {
        if (mContext == null) {
            return 0;
        }
        long installTime = prefs().getLong(INSTALL_TIME_KEY, 0);
        if (installTime == 0) {
            try {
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
