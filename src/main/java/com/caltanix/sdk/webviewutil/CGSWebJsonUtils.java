/*
 * Parses text that must hold a JSON object: malformed text throws JsonSyntaxException, and valid
 * JSON that isn't an object throws IllegalStateException.
 */
package com.caltanix.sdk.webviewutil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CGSWebJsonUtils {
    public static JsonObject parserJsonObject(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
