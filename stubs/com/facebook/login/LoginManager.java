package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Plain stand-in for Facebook Login (a sign-in service, not rebuilt here) over the real Facebook
 * core. The login screen is Facebook's: the activity it starts answers through the callback
 * manager with RESULT_CANCELED (the user backed out), an "error" extra, or the extras
 * "access_token", "user_id" and "name" of the account, which become the current AccessToken and
 * Profile before the callback hears of the success.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public static int getRequestCode() {
        return CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(getRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Opens the screen by the action ACTION_LOGIN here; Facebook Login starts its own login
        // activity or browser tab instead.
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), getRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data != null ? data.getStringExtra("access_token") : null;
        if (token == null) {
            String error = data != null ? data.getStringExtra("error") : null;
            callback.onError(new FacebookException(error != null ? error : "Unexpected login result"));
            return true;
        }
        String userId = data.getStringExtra("user_id");
        ArrayList<String> granted = data.getStringArrayListExtra("permissions");
        HashSet<String> permissions = granted != null ? new HashSet<>(granted) : new HashSet<>();
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, permissions,
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(accessToken);
        String name = data.getStringExtra("name");
        Profile.setCurrentProfile(new Profile(userId, name, null, null, name, null));
        // LoginResult is empty here; Facebook Login's carries the token and the granted and denied
        // permissions.
        callback.onSuccess(new LoginResult());
        return true;
    }
}
