package com.caltanix.sdk.utils;

import com.caltanix.sdk.ContextConstantUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signing for the SDK servers. */
public class EncryptionUtils {

    /**
     * The Authorization value of a signed request: hex HMAC-SHA256, keyed with the game key, of the
     * parameters sorted by name and joined as "k=v&k=v" (null values as empty).
     */
    public static String makeSignatureV3(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts by name, so the text does not depend on map order: {b=2, a=1} signs
        // "a=1&b=2". Values are not escaped, and a null key throws here before any signing.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ContextConstantUtils.getGameKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
