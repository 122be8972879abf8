package com.facebook;

/** Plain stand-in for Facebook Login's callback (facebook-login is not used here; see LoginManager). */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
