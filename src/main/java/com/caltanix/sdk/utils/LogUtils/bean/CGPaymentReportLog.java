/*
 * Collects the fields of one payment report log through a chained builder. Each setter stores its
 * value under a fixed snake_case key through BaseBuilder's put and returns the builder, so calls
 * can come in any order before the log is built. The builder starts from a fresh
 * CGPaymentReportLog carrying the caller's tag and module.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

/** A payment report log: the fields of one purchase step. */
public class CGPaymentReportLog extends CGBaseLogBean {

    /**
     * The first type argument is this Builder, so put hands back this concrete type and chains
     * keep access to the payment setters.
     */
    public static class Builder extends BaseBuilder<Builder, CGPaymentReportLog> {
        public Builder(String tag, String module) {
            super(new CGPaymentReportLog(), tag, module);
        }

        public Builder paymentAppId(Object v) { return put("payment_app_id", v); }

        public Builder throughCargo(Object v) { return put("through_cargo", v); }

        public Builder path(Object v) { return put("path", v); }

        public Builder productId(Object v) { return put("product_id", v); }

        public Builder providerId(Object v) { return put("provider_id", v); }

        public Builder gateWay(Object v) { return put("gateway", v); }

        public Builder errorMsg(Object v) { return put("error_msg", v); }

        public Builder serverId(Object v) { return put("server_id", v); }

        public Builder clickId(Object v) { return put("click_id", v); }

        public Builder clickType(Object v) { return put("click_type", v); }

        public Builder cgRequestId(Object v) { return put("cg_request_id", v); }

        public Builder amount(Object v) { return put("amount", v); }

        public Builder currencyCode(Object v) { return put("currency_code", v); }

        public Builder transactionId(Object v) { return put("transaction_id", v); }

        /**
         * state is the only setter typed to int; every other field accepts any object the caller
         * passes.
         */
        public Builder state(int v) { return put("state", v); }

        public Builder response(Object v) { return put("response", v); }
    }
}
