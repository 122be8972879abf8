/*
 * Holds one SDK error in two independent shapes. One shape is the errorCode, extra, message and
 * payment-error fields copied from a CGError. The other is the uni_ fields plus an optional
 * PaymentErrorInfo, set through the uni constructors or setters. The static of factories pick the
 * shape, and fields of the other shape keep their defaults of 0 or null. toJsonString and toString
 * write both shapes together, so fields of the unused shape appear with their default values.
 */
package com.caltanix.sdk.error;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * description: The format definition of SDK error code and error message
 */
public class CGSDKError implements Proguard {
    /**
     * Code copied from CGError; stays 0 when the object is built through a uni constructor.
     */
    private int errorCode;
    private String extra;
    private String message;
    private CGError.PaymentError mPaymentError;
    /**
     * Set by the uni constructors or setUni_code; stays 0 when the object is built from a CGError.
     */
    private int uni_code;
    private String uni_msg;
    private String uni_context;
    private String uni_cause;
    /**
     * Payment detail of the uni shape; written to JSON under the same paymentError key as
     * mPaymentError.
     */
    private PaymentErrorInfo paymentErrorInfo;
    private static final Gson GSON = new Gson();


    public CGSDKError() {
    }

    /**
     * mCGError must be non-null, since each of its getters is called directly.
     */
    public CGSDKError(CGError mCGError) {
        // uni fields, No changes
        this.errorCode = mCGError.getErrCode();
        this.extra = mCGError.getExtra();
        this.message = mCGError.getMessage();
        this.mPaymentError = mCGError.getPaymentError();
    }

    /**
     * Builds the uni shape without payment detail; errorCode, extra, message and mPaymentError
     * stay at their defaults.
     */
    public CGSDKError(int uni_code, String uni_msg) {
        this.uni_code = uni_code;
        this.uni_msg = uni_msg;
    }


    public CGSDKError(int uni_code, String uni_msg, PaymentErrorInfo paymentErrorInfo) {
        this.uni_code = uni_code;
        this.uni_msg = uni_msg;
        this.paymentErrorInfo = paymentErrorInfo;
    }

    /*----------------------------- function block (begin) ------------------------------------*/
    // CGError function block
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setPaymentError(CGError.PaymentError paymentError) {
        this.mPaymentError = paymentError;
    }

    public CGError.PaymentError getPaymentError() {
        return this.mPaymentError;
    }

    // define function block
    public int getUni_code() {
        return uni_code;
    }

    public void setUni_code(int uni_code) {
        this.uni_code = uni_code;
    }

    public String getUni_msg() {
        return uni_msg;
    }

    public void setUni_msg(String uni_msg) {
        this.uni_msg = uni_msg;
    }

    public String getUni_context() {
        return uni_context;
    }

    public void setUni_context(String uni_context) {
        this.uni_context = uni_context;
    }

    public String getUni_cause() {
        return uni_cause;
    }

    public void setUni_cause(String uni_cause) {
        this.uni_cause = uni_cause;
    }

    public PaymentErrorInfo getPaymentErrorInfo() {
        return paymentErrorInfo;
    }

    public void setPaymentErrorInfo(PaymentErrorInfo paymentErrorInfo) {
        this.paymentErrorInfo = paymentErrorInfo;
    }

    /*----------------------------- function block (end) ------------------------------------*/

    public static CGSDKError of(int uni_code, String uni_msg) {
        return new CGSDKError(uni_code, uni_msg);
    }


    public static CGSDKError of(int uni_code, String uni_msg, PaymentErrorInfo paymentErrorInfo) {
        return new CGSDKError(uni_code, uni_msg, paymentErrorInfo);
    }

    //CGError to CGSDKError
    public static CGSDKError of(CGError sdkError) {
        return new CGSDKError(sdkError);
    }

    /**
     * Numeric codes meant for uni_code, paired by name with the texts in Message; the private
     * constructor prevents instances.
     */
    public static final class Code {
        public static final int NOT_INSTALLED = 100;
        public static final int DD_COMMON_CONFIG_ERROR = 123456789;

        private Code() {
        }
    }

    /**
     * Texts meant for uni_msg, one for each constant of the same name in Code.
     */
    public final static class Message {
        /**
         * The SDK failed to install
         */
        public static final String NOT_INSTALLED = "SDK install failed";

        /**
         * DD common params error
         */
        public static final String DD_COMMON_CONFIG_ERROR = "Error: Different ddcommon parameters";

        private Message() {
        }
    }


    /**
     * To JsonString
     *
     * @return String
     */
    public String toJsonString() {
        // message is not written here, although toString includes it.
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", getErrCode());
        json.addProperty("extra", getExtra());
        // paymentError is added only when present.
        if (getPaymentError() != null) {
            json.addProperty("paymentError", getPaymentError().toJsonString());
        }
        json.addProperty("uni_code", getUni_code());
        json.addProperty("uni_msg", getUni_msg());
        json.addProperty("uni_context", getUni_context());
        json.addProperty("uni_cause", getUni_cause());
        // This uses the same key as above, so when both payment objects are set, this later value
        // replaces the CGError one in the output.
        if (getPaymentErrorInfo() != null) {
            json.addProperty("paymentError", getPaymentErrorInfo().toJsonString());
        }

        return json.toString();
    }

    @Override
    public String toString() {
        // A null payment object prints as an empty string, while a null text field prints as null
        // inside quotes, for example extra='null'.
        return "CGSDKError{" +
                "errorCode=" + errorCode +
                ", extra='" + extra + '\'' +
                ", message='" + message + '\'' +
                ", mPaymentError=" + (mPaymentError != null ? mPaymentError.toJsonString() : "") +
                ", uni_code=" + uni_code +
                ", uni_msg='" + uni_msg + '\'' +
                ", uni_context='" + uni_context + '\'' +
                ", uni_cause='" + uni_cause + '\'' +
                ", paymentErrorInfo=" + (paymentErrorInfo != null ? paymentErrorInfo.toJsonString() : "") +
                '}';
    }

}
