/*
 * Single shared entry for modules to report to RUM. Events are routed by channel, and errors are
 * packed into one JSON object with tag, method id, extra and the error's own JSON. Everything goes
 * through CGRumProxy, so records are dropped while it is not started.
 */
package com.caltanix.sdk.rum;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.rumproxy.CGRumImpl;
import com.caltanix.sdk.rumproxy.CGRumProxy;

import org.json.JSONObject;

/** Events and errors that modules report to RUM. */
public class CGRum {
    private static final CGRum INSTANCE = new CGRum();

    public static CGRum getInstance() {
        return INSTANCE;
    }

    /** eventJson is one JSON object text, such as a report log's getParamsJson(). */
    public void sendEventAction(String eventJson, RumChannel channel) {
        // Any channel other than Payment, null included, is filed as RUM_NORMAL.
        CGRumProxy.getInstance().trace(channel == RumChannel.Payment ? CGRumImpl.RumType.RUM_PAYMENT
                : CGRumImpl.RumType.RUM_NORMAL, eventJson);
    }

    public void sendError(String tag, String methodId, String extra, CGError error) {
        try {
            JSONObject json = new JSONObject();
            json.put("tag", tag);
            json.put("method_id", methodId);
            json.put("extra", extra);
            // A null extra or error leaves that key out, because org.json's put removes a key when
            // given null.
            json.put("error", error == null ? null : new JSONObject(error.toJsonString()));
            CGRumProxy.getInstance().trace(CGRumImpl.RumType.RUM_NORMAL, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
