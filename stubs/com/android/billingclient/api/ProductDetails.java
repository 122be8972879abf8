package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Part of the plain Play Billing stand-in: a product of the stand-in catalogue. An in-app product
 * has a one-time offer; a subscription has one offer with one pricing phase.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, String title, long priceMicros, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        // The formatted price is built here from the micros with US number formatting, so 1990000
        // micros in USD gives $1.99; in Play Billing the formatted price comes ready-made from
        // Google Play.
        String formatted = formatPrice(priceMicros, currency);
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimeOffer = null;
            PricingPhase phase = new PricingPhase(priceMicros, currency, formatted);
            subscriptionOffers = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + ":base", new PricingPhases(Collections.singletonList(phase))));
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(priceMicros, currency, formatted);
            subscriptionOffers = null;
        }
    }

    private static String formatPrice(long priceMicros, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        return format.format(priceMicros / 1000000d);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getName and getDescription both return the title in this stub, while in Play Billing they
     * are separate fields of the product.
     */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='" + productType + "'}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }
}
