package com.caltanix.sdk.shortlink.mobile;

import android.net.Uri;

import com.caltanix.sdk.shortlink.CGInnerPeresenter;
import com.caltanix.sdk.shortlink.ParseStrategy;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;
import com.caltanix.sdk.shortlink.config.CGShortLinkMonitorPayloadConfig;

/**
 * Web shop links opened through the app's scheme carry their payload in the link itself; it goes
 * to the handler registered for the link type.
 */
public class SchemeParseStrategy implements ParseStrategy {
    private final ICGPayLoadResultHandler handler;
    private final CGShortLinkMonitorPayloadConfig config;

    /**
     * config must be non-null whenever a handler is given, since its type is read on every link.
     */
    public SchemeParseStrategy(ICGPayLoadResultHandler handler, CGShortLinkMonitorPayloadConfig config) {
        this.handler = handler;
        this.config = config;
    }

    @Override
    public void ParseSchemePayload(Uri uri) {
        // Without a handler the link is ignored. The error is always null, and the type comes from
        // the config, not the link.
        if (handler != null) {
            handler.OnPayLoadResult(null, CGInnerPeresenter.getEncodingParams(uri, CGInnerPeresenter.PAYLOAD), config.getType());
        }
    }
}
