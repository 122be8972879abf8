package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the AdColony SDK (not served): only the members the project calls. */
public class AdColonyAppOptions {
    private final Map<String, Object> privacy = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        privacy.put(framework + ".required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        privacy.put(framework + ".consent", consent);
        return this;
    }
}
