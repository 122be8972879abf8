package com.google.firebase.auth;

/** The result of a sign-in with the Firebase Authentication stand-in; the user is FirebaseAuth's current user. */
public class AuthResult {
}
