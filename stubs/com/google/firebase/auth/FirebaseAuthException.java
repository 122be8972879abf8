package com.google.firebase.auth;

/** A failed sign-in of the Firebase Authentication stand-in. */
public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String errorCode, String message) {
        // The error code is dropped here; Firebase keeps it for getErrorCode.
        super(message);
    }
}
