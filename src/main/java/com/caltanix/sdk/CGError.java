/*
 * Gives the SDK's callbacks one error type. Each named constant is built once by known, which also
 * records it in KNOWN, so fromCode can turn a numeric code back into the same shared instance,
 * while any code not in that list becomes a fresh error. Callers may attach free text through
 * extra and, for purchases, a PaymentError with the product and order; toJsonString flattens all
 * of it into one JSON string. ErrorCodeMapper turns Play Billing response codes into these
 * constants.
 */
package com.caltanix.sdk;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An SDK error: a code, a message and a free extra text. The named constants are shared
 * instances; createUnKnowError builds a new one.
 */
public class CGError implements Proguard {
    /**
     * Declared before every constant because static fields initialize in text order; placed after
     * them, it would still be null when known first runs, and loading the class would fail.
     */
    private static final List<CGError> KNOWN = new ArrayList<>();

    // general
    public static final CGError ErrorUnspecific = known(1000, "Unspecific error");
    public static final CGError SdkNotInstall = known(1001, "SDK module is not installed or not initialized");
    public static final CGError ParamsError = known(1002, "Parameters error");
    /**
     * Same message as ParamsError but a distinct code, so fromCode and getErrCode tell the two
     * apart while the text does not.
     */
    public static final CGError CGParamsError = known(1003, "Parameters error");
    public static final CGError CGParamsMissing = known(1004, "Parameters missing");
    public static final CGError MissingRequiredParams = known(1005, "Missing required parameters");
    public static final CGError CGMethodNotImplemented = known(1006, "Method not implemented");
    public static final CGError FailToConnectInternet = known(1007, "Failed to connect to the internet");
    public static final CGError IpStateLocked = known(1008, "IP is locked");
    public static final CGError FileIsNotImage = known(1010, "File is not an image");
    public static final CGError AppNotInStalled = known(1011, "App is not installed");
    public static final CGError OpenAppFailed = known(1012, "Failed to open the app");
    // account (1109 is the server's bind-conflict code)
    public static final CGError FailedToConnectToAccountServer = known(1100, "Failed to connect to the account server");
    public static final CGError FailedToParseAccountResponse = known(1101, "Failed to parse the account response");
    public static final CGError UserNotLoggedIn = known(1102, "User is not logged in");
    public static final CGError LoginCancel = known(1103, "Login cancelled");
    public static final CGError UnknownAccountType = known(1104, "Unknown account type");
    public static final CGError EmailInvalid = known(1105, "Email is invalid");
    public static final CGError PasswordLength = known(1106, "Password length is invalid");
    public static final CGError FailedToBindWithSocialID = known(1107, "Failed to bind with the social id");
    public static final CGError InvalidPlatformToken = known(1108, "Invalid platform token");
    public static final CGError AccountBoundToOther = known(1109, "Account is bound to another user");
    public static final CGError FacebookAccountBoundToOther = known(1110, "Facebook account is bound to another user");
    public static final CGError GoogleAccountBoundToOther = known(1111, "Google account is bound to another user");
    public static final CGError TwitterAccountBoundToOther = known(1112, "Twitter account is bound to another user");
    public static final CGError NaverAccountBoundToOther = known(1113, "Naver account is bound to another user");
    public static final CGError GetSocialBindINfoError = known(1114, "Failed to get the social bind info");
    public static final CGError FacebookGetPayloadFailed = known(1115, "Failed to get the Facebook payload");
    // domain connectivity
    public static final CGError DomainConnectivityChecksFailed = known(1200, "Domain connectivity check failed");
    public static final CGError SingleDomainConnectivityChecksFailed = known(1201, "A domain failed the connectivity check");
    public static final CGError AllDomainConnectivityChecksFailed = known(1202, "All domains failed the connectivity check");
    public static final CGError DomainConnectivityCheckIPFailed = known(1203, "IP connectivity check failed");
    // payment
    public static final CGError PaymentSdkAPIExecutionFailed = known(2000, "Payment API execution failed");
    public static final CGError PlatformConfigError = known(2001, "Platform config error");
    public static final CGError InitGoogleIabFailed = known(2002, "Google IAB init failed");
    public static final CGError InitGoogleIabFailedUnLogin = known(2003, "Google IAB init failed: user not logged in");
    public static final CGError DeviceUnSupportGoogleService = known(2004, "Device does not support Google services");
    public static final CGError GoogleServiceUnavailableToPurchase = known(2005, "Google service unavailable to purchase");
    public static final CGError GoogleBillingClientIsNull = known(2006, "Google billing client is null");
    public static final CGError GoogleBillingRequestSKUDetailListIsNull = known(2007, "Google billing product detail list is empty");
    public static final CGError GoogleBillingProductListIsNullFormGame = known(2008, "Product list from the game is empty");
    public static final CGError GoogleBillingConsumeForInApp = known(2009, "Google billing consume failed (in-app)");
    public static final CGError GoogleBillingConsumeForSub = known(2010, "Google billing acknowledge failed (subscription)");
    public static final CGError GoogleIabDebiting = known(2011, "Google IAB debiting");
    public static final CGError FailedToConnectPaymentServer = known(2012, "Failed to connect to the payment server");
    public static final CGError UnsuccessfulPaymentResponsedata = known(2013, "Unsuccessful payment response data");
    public static final CGError FailedToParsePaymentResponse = known(2014, "Failed to parse the payment response");
    public static final CGError GoogleIabConnectionFailed = known(2015, "Google IAB connection failed");
    public static final CGError UnsuccessfulPaymentUnLogin = known(2016, "Payment failed: user not logged in");
    public static final CGError ProductInPurchase = known(2017, "Product is being purchased");
    public static final CGError ProductHasPurchase = known(2018, "Product has been purchased");
    public static final CGError UnsuccessfulPaymentCurrencyUnAvailable = known(2019, "Currency unavailable");
    public static final CGError GoogleIabFailedToBuy = known(2020, "Google IAB failed to buy");
    public static final CGError GoogleBillingBuyingSKUNotInDetailList = known(2021, "Product not in the detail list");
    public static final CGError GoogleBillingRequestPaymentServerNotifyUrlPayloadErrorNull = known(2022, "Payment server gave no notify url or payload");
    public static final CGError GoogleIabUserCanceled = known(2023, "User cancelled the purchase");
    public static final CGError GoogleBillingUnavailableOnDevice = known(2024, "Billing unavailable on this device");
    public static final CGError GoogleIabItemUnavailable = known(2025, "Item unavailable");
    public static final CGError GoogleIabAlreadyOwned = known(2026, "Item already owned");
    public static final CGError GoogleBillingServiceDisConnect = known(2027, "Billing service disconnected");
    public static final CGError PurchaseInValidProductIdError = known(2028, "Invalid product id");
    // compliance
    public static final CGError CGErrorGetAgeComplianceFailed = known(3000, "Get age compliance failed");
    public static final CGError CGErrorGetAgeComplianceOutOfRegion = known(3001, "Age compliance: out of region");
    public static final CGError CGErrorGetAgeComplianceNotSetup = known(3002, "Age compliance: not set up");
    public static final CGError CGErrorGetAgeComplianceNotSupported = known(3003, "Age compliance: not supported");

    private final int errCode;
    private final String message;
    /**
     * extra and paymentError are the only mutable fields; on a named constant, a change is seen by
     * every later user of that constant, and the last setter wins.
     */
    private String extra;
    private PaymentError paymentError;

    /**
     * Only this package, subclasses and the factory methods below can create errors.
     */
    protected CGError(int errCode, String message) {
        this.errCode = errCode;
        this.message = message;
    }

    /**
     * Used only by the constant initializers; each call appends to KNOWN, so the list order is the
     * declaration order.
     */
    private static CGError known(int code, String message) {
        CGError error = new CGError(code, message);
        KNOWN.add(error);
        return error;
    }

    /** The named error with this code, or a new unknown error carrying it. */
    public static CGError fromCode(int code) {
        // A linear scan that returns the first error with this code; the listed codes are all
        // distinct, so fromCode(2023) gives the same GoogleIabUserCanceled instance every time.
        for (CGError error : KNOWN) {
            if (error.errCode == code) {
                return error;
            }
        }
        // An unlisted code such as 9999 keeps its number but gets the generic message, and each
        // call makes a new object.
        return createUnKnowError(code, "Unknown error");
    }

    /**
     * Builds a new error that is not added to KNOWN, so fromCode never returns it.
     */
    public static CGError createUnKnowError(int code, String message) {
        return new CGError(code, message);
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * CGDataControl sets the social type here on the shared SdkNotInstall before passing it to the
     * callback, and the text stays until the next setExtra.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public PaymentError getPaymentError() {
        return paymentError;
    }

    public void setPaymentError(PaymentError paymentError) {
        this.paymentError = paymentError;
    }

    /**
     * For SdkNotInstall with no extra and no payment error this gives
     * {"errorCode":1001,"errorMsg":"SDK module is not installed or not initialized","extra":null},
     * because addProperty stores a null string as JSON null.
     */
    public String toJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", errCode);
        json.addProperty("errorMsg", message);
        json.addProperty("extra", extra);
        // The paymentError key is left out entirely when no payment error is set.
        if (paymentError != null) {
            // The payment error goes in as its JSON text, a quoted string with escaped quotes, not
            // as a nested object.
            json.addProperty("paymentError", paymentError.toJsonString());
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // toString gives the same JSON, so logging or string concatenation shows the code, message
        // and extra.
        return toJsonString();
    }

    /** The product and order a payment error belongs to. */
    public static class PaymentError implements Proguard {
        private final String productId;
        /**
         * cargo comes from the purchase caller and is only echoed back by toJsonString.
         */
        private final String cargo;
        private String mProviderOrderId;
        /**
         * The order id and the raw response start as null and stay null unless their setters run;
         * null values are written as JSON null.
         */
        private String originalResponse;

        /**
         * productId and cargo are fixed at construction; only the order id and the raw response
         * can be filled in later.
         */
        public PaymentError(String productId, String cargo) {
            this.productId = productId;
            this.cargo = cargo;
        }

        public void setmProviderOrderId(String providerOrderId) {
            this.mProviderOrderId = providerOrderId;
        }

        public void setOriginalResponse(String originalResponse) {
            this.originalResponse = originalResponse;
        }

        public String toJsonString() {
            JsonObject json = new JsonObject();
            json.addProperty("productId", productId);
            json.addProperty("cargo", cargo);
            json.addProperty("providerOrderId", mProviderOrderId);
            json.addProperty("originalResponse", originalResponse);
            return json.toString();
        }
    }

    /** Google Play Billing response codes to SDK errors. */
    public static class ErrorCodeMapper {
        /**
         * Several response codes share one error: -3 and 2 both become GoogleIabConnectionFailed,
         * so callers can't later tell a timeout from an unavailable service.
         */
        public static CGError mapGoogleErrorCode(int responseCode) {
            switch (responseCode) {
                case -3: // SERVICE_TIMEOUT
                case 2: // SERVICE_UNAVAILABLE
                    return GoogleIabConnectionFailed;
                case -2: // FEATURE_NOT_SUPPORTED
                    return DeviceUnSupportGoogleService;
                case -1: // SERVICE_DISCONNECTED
                    return GoogleBillingServiceDisConnect;
                case 1: // USER_CANCELED
                    return GoogleIabUserCanceled;
                case 3: // BILLING_UNAVAILABLE
                    return GoogleBillingUnavailableOnDevice;
                case 4: // ITEM_UNAVAILABLE
                    return GoogleIabItemUnavailable;
                case 5: // DEVELOPER_ERROR
                    return PlatformConfigError;
                case 7: // ITEM_ALREADY_OWNED
                    return GoogleIabAlreadyOwned;
                case 12: // NETWORK_ERROR
                    return FailToConnectInternet;
                // Any code not listed above, 0 included, falls back to GoogleIabFailedToBuy.
                default:
                    return GoogleIabFailedToBuy;
            }
        }
    }
}
