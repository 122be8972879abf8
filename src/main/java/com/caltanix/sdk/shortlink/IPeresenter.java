package com.caltanix.sdk.shortlink;

import android.net.Uri;

import com.caltanix.sdk.shortlink.callback.ICGBuildShortLinkResultHandler;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;
import com.caltanix.sdk.shortlink.config.CGShortLinkBaseConfig;
import com.caltanix.sdk.shortlink.config.CGShortLinkMonitorPayloadConfig;

/**
 * What the short-link manager offers: payload monitoring per link type, short-link building and
 * the parsing of incoming and deferred deep links.
 */
public interface IPeresenter {
    /**
     * The config's type picks which links the handler hears about. Its URL turns a link's code
     * into the payload.
     */
    void setDelegateMonitorPayloadWithConfig(CGShortLinkMonitorPayloadConfig config, ICGPayLoadResultHandler handler);

    void buildShortLinkWithConfig(CGShortLinkBaseConfig config, ICGBuildShortLinkResultHandler handler);

    void getPayloadWithType(CGBuildShortLinkType type);

    void getPayloadWithCache(CGBuildShortLinkType type);

    /**
     * For deferred deep links handed in by the app.
     */
    void parseDelayDeeplinkPayload(Uri uri);

    void onResume();

    void onDestroy();
}
