package com.google.android.gms.auth.api.signin;

/** Plain stand-in for Google Sign-In's status codes (see GoogleSignIn). */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_CANCELLED:
                return "Sign in action cancelled";
            // Only 12501 gets a name here, while the library names its other codes too.
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
