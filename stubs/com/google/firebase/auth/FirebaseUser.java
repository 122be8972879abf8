package com.google.firebase.auth;

import android.net.Uri;

/** A signed-in user of the Firebase Authentication stand-in: uid and provider; no profile. */
public class FirebaseUser {
    private final String uid;
    private final String providerId;

    FirebaseUser(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * Always null here; Firebase returns the provider's profile name.
     */
    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
