package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public class AdRequest {
    public static class Builder {
        /**
         * Drops the extras here; Google's request keeps them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
