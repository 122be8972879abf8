/*
 * Keeps the page's key-value pairs in a private SharedPreferences file, each value stored as its
 * JSON text and parsed back on read so its JSON type survives. Save writes every pair of the param
 * object, while get and remove walk the param's "keys" array. Bad or missing input throws to the
 * caller.
 */
package com.caltanix.sdk.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeDataStorageProtocol;
import com.caltanix.sdk.webviewutil.CGSWebJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * The web view's own key-value store (a SharedPreferences file). save takes an object of pairs;
 * get and remove take {"keys": [...]}; get answers an object of the keys found.
 */
public class CGSWebViewBridgeDataStorageProtocolImpl implements CGSWebViewBridgeDataStorageProtocol {
    private static final String PREFS = "cgs_web_view_store";

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveKeyValuePairs(Activity activity, String param) throws Exception {
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (Map.Entry<String, JsonElement> pair : CGSWebJsonUtils.parserJsonObject(param).entrySet()) {
            // The value's JSON text is what gets stored, so the string "a" is kept as "\"a\"" and
            // the number 3 as "3", and JsonParser restores the same type on get.
            editor.putString(pair.getKey(), pair.getValue().toString());
        }
        editor.apply();
    }

    @Override
    public JsonElement getKeyValuePairs(Activity activity, String param) throws Exception {
        SharedPreferences prefs = prefs(activity);
        JsonObject pairs = new JsonObject();
        // A param with no "keys" array fails here and the exception goes to the caller.
        for (JsonElement key : CGSWebJsonUtils.parserJsonObject(param).getAsJsonArray("keys")) {
            String value = prefs.getString(key.getAsString(), null);
            // Keys never saved are left out of the answer rather than set to null; keys ["a","b"]
            // with only a stored give {"a":...}.
            if (value != null) {
                pairs.add(key.getAsString(), JsonParser.parseString(value));
            }
        }
        return pairs;
    }

    @Override
    public void removeKeyValuePairs(Activity activity, String param) throws Exception {
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (JsonElement key : CGSWebJsonUtils.parserJsonObject(param).getAsJsonArray("keys")) {
            editor.remove(key.getAsString());
        }
        // apply updates the in-memory store at once and writes to disk in the background, so a get
        // right after a remove already misses the key.
        editor.apply();
    }
}
