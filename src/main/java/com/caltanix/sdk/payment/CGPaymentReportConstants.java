package com.caltanix.sdk.payment;

/**
 * Paths of the payment reports sent to RUM.
 */
public class CGPaymentReportConstants {
    /**
     * These strings are sent as the report paths. Changing one changes the path under which the
     * report is sent.
     */
    public static final String PAYMENT_BUY_FAIL = "payment_buy_fail";
    public static final String PAYMENT_GET_CHARGE = "payment_get_charge";
}
