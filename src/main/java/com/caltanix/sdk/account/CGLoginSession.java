package com.caltanix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one session of this device, kept in local storage. It is read back on the first
 * getInstance once a context exists, since the singleton may be made before the SDK starts.
 */
public class CGLoginSession extends CGSessionBase {
    /**
     * Set before parsing, so a stored value that fails to parse is not read again on every later
     * getInstance.
     */
    private static final String STORAGE_KEY = "login_session";
    private static final CGLoginSession instance = new CGLoginSession();
    private boolean loaded;

    public static CGLoginSession getInstance() {
        instance.load();
        return instance;
    }

    private synchronized void load() {
        Context context = ContextConstantUtils.getActiveContext();
        // Without a context nothing is read and loaded stays false, so the next getInstance tries
        // again.
        if (loaded || context == null) {
            return;
        }
        loaded = true;
        String saved = LocalStorageUtils.retrieve(context, STORAGE_KEY, null);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // An unknown state name throws here before any other field is read, so the fields keep
            // their current values.
            state = State.valueOf(json.getString("state"));
            fpid = json.optString("fpid", null);
            sessionKey = json.optString("session_key", null);
            accountType = CGAccountType.fromString(json.optString("account_type", null));
            snsId = json.optString("sns_id", null);
            snsName = json.optString("sns_name", null);
            snsAccessToken = json.optString("sns_access_token", null);
            snsPlatform = json.optString("sns_platform", null);
            email = json.optString("email", null);
            mobile = json.optString("mobile", null);
            csc = json.optString("csc", null);
            // A missing key reads as 0, the same value save and clear treat as not set.
            expireOn = json.optLong("expire_on");
            firstLoginMillis = json.optLong("first_login_millis");
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the session; the first save of an account records its first login time.
     */
    public void save() {
        // 0 means no first login is recorded yet; clear resets it, so the next account's first
        // save records its own time.
        if (firstLoginMillis == 0) {
            firstLoginMillis = System.currentTimeMillis();
        }
        JSONObject json = toJson();
        try {
            // toJson leaves out the access token, so only the stored copy carries it.
            json.put("sns_access_token", snsAccessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), STORAGE_KEY, json.toString());
    }

    /**
     * Forgets the session here and in storage.
     */
    @Override
    public void clear() {
        super.clear();
        LocalStorageUtils.wipe(ContextConstantUtils.getActiveContext(), STORAGE_KEY);
    }
}
