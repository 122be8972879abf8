package com.caltanix.sdk.utils;

import com.android.volley.Request;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.networkutils.CreateOkHttpClient;

/** The request queue of the data uploads (RUM, BI), apart from the server calls. */
public class DateReqestNetworkUtils {
    private static CreateOkHttpClient client;

    /**
     * The client is built on the first add, from whatever context is current then. synchronized
     * ensures only one is built.
     */
    public static synchronized <T> void add(Request<T> request) {
        if (client == null) {
            client = new CreateOkHttpClient(ContextConstantUtils.getCurrentContext(), 0);
        }
        client.add(request);
    }
}
