package com.facebook.login;

/** Plain stand-in for Facebook Login's result (see LoginManager); the login's token is the current AccessToken. */
public class LoginResult {
}
