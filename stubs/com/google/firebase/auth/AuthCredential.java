package com.google.firebase.auth;

/** A provider's credential for the Firebase Authentication stand-in: the provider and its token. */
public class AuthCredential {
    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
