package com.caltanix.sdk.social.googlepgs;

import com.caltanix.sdk.social.CGSocial;

/**
 * PLAIN STAND-IN for the SDK's Play Games helper, which the account wrapper asks by reflection
 * whether a silent Play Games sign-in is possible: here, once the device's Play Games user has
 * signed in through the social stand-in.
 */
public class CGGooglepgsHelper {
    private static final CGGooglepgsHelper instance = new CGGooglepgsHelper();

    public static CGGooglepgsHelper getInstance() {
        return instance;
    }

    public boolean canGoogleSilentLogin() {
        return CGSocial.hasSignedInBefore("googlepgs");
    }
}
