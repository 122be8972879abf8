package com.caltanix.sdk.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * PLAIN STAND-IN for the SDK's social sign-in module (Facebook Login, Google Sign-In, Play Games
 * and the other platforms), which can't run here. CGSdk installs it as the "Social" module and
 * CGDataControl calls it by name. Signing in with a platform always succeeds as this device's
 * user of that platform: an id made once per platform and kept, a fresh access token each time.
 */
public class CGSocial extends BaseModule {
    private static final CGSocial instance = new CGSocial();

    public static CGSocial getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return ContextConstantUtils.getActiveContext().getSharedPreferences("social_standin", Context.MODE_PRIVATE);
    }

    /**
     * Signs in; the callback gets {uid, access_token, name, email} (and player_id for Play Games).
     */
    public void login(String socialType, CGCallback callback) {
        String uid = prefs().getString(socialType + "_uid", null);
        if (uid == null) {
            // A random id takes the place of a platform sign-in. It is kept so later sign-ins
            // return the same user.
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        }
        prefs().edit().putString(socialType + "_uid", uid).putBoolean(socialType + "_signed_in", true).apply();
        callback.onSuccess(profile(socialType, uid, UUID.randomUUID().toString()));
    }

    /**
     * The signed-in user's profile again; an error when no one is signed in with the platform.
     */
    public void userUpdate(String socialType, CGCallback callback) {
        if (!isSignedIn(socialType)) {
            callback.onError(CGError.UserNotLoggedIn);
            return;
        }
        callback.onSuccess(profile(socialType, prefs().getString(socialType + "_uid", ""), null));
    }

    public void logout(Bundle bundle) {
        prefs().edit().putBoolean(bundle.getString("social_type") + "_signed_in", false).apply();
    }

    public Boolean isUserLoggedIn(Bundle bundle) {
        return isSignedIn(bundle.getString("social_type"));
    }

    /**
     * Whether the platform's user was ever signed in on this device (what silent sign-in needs).
     */
    public static boolean hasSignedInBefore(String socialType) {
        return prefs().contains(socialType + "_uid");
    }

    private static boolean isSignedIn(String socialType) {
        return prefs().getBoolean(socialType + "_signed_in", false);
    }

    private static JSONObject profile(String socialType, String uid, String accessToken) {
        JSONObject user = new JSONObject();
        try {
            user.put("uid", uid);
            if (accessToken != null) {
                user.put("access_token", accessToken);
            }
            user.put("name", socialType + " player " + uid.substring(Math.max(0, uid.length() - 4)));
            user.put("email", socialType + "." + uid + "@example.com");
            if ("googlepgs".equals(socialType)) {
                user.put("player_id", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
}
