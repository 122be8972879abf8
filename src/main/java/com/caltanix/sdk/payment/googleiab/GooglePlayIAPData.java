package com.caltanix.sdk.payment.googleiab;

/**
 * A Google Play purchase handed in from outside the SDK (paymentServerApi): its purchase JSON and
 * signature, and the amount and currency paid.
 */
public class GooglePlayIAPData {
    /**
     * The amount is kept as text, exactly as it was handed in.
     */
    public String amount;
    public String currencyCode;
    public String purchaseInfo;
    public String signature;
}
