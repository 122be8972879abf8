/*
 * Pairs a purchase outcome state with the Google Play Billing Purchase record, as two public
 * mutable fields.
 */
package lansavan.cd.sdk.pay.result;

import com.android.billingclient.api.Purchase;

public class SkuPurchaseResult {
    public enum PurchaseState {
        /**
         * 客户端未联入Google Play
         */
        Failed_ClientNotValid,
        Failed_SkuDetailIsNull,
        Failed_SDKError,
        Failed_Canceled,
        Failed_Others,
        /**
         * The only state not prefixed Failed.
         */
        Success
    }

    public PurchaseState State;

    public Purchase PurchaseInfo;
}
