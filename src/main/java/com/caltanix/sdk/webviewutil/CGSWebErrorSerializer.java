/*
 * Gson serializer that writes a CGSWebError as its numeric code and current desc instead of its
 * enum name; it has to be registered for CGSWebError on a GsonBuilder.
 */
package com.caltanix.sdk.webviewutil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** A CGSWebError as the page reads it: {"code": n, "desc": "..."}. */
public class CGSWebErrorSerializer implements JsonSerializer<CGSWebError> {
    @Override
    public JsonElement serialize(CGSWebError error, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("code", error.getCode());
        // The desc written is whatever the last setDesc left, not necessarily the default text.
        json.addProperty("desc", error.getDesc());
        return json;
    }
}
