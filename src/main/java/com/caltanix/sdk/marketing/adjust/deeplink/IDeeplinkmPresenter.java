/*
 * Defines the deep-link operations that CGAdjustHelper hands over: setup from the config block,
 * short-link building, Messenger sharing, payload requests, deferred links and activity results.
 * Results reach the game through the AdjustDeepLinkDelegate that is set here.
 */
package com.caltanix.sdk.marketing.adjust.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Adjust deep-link jobs: payloads of incoming links, short links and the Messenger share.
 */
public interface IDeeplinkmPresenter {
    boolean initialize(JSONObject adjustDeeplinkConfig) throws JSONException;

    void buildShortDynamicLink(ShortDynamicLinkBean bean);

    void setAdjustDeepLinkDelegate(CGAdjustHelper.AdjustDeepLinkDelegate delegate);

    /**
     * CGAdjustHelper forwards every activity result here, whatever its request code.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void requestPayload();

    void parseDelayDeeplinkPayload(Uri uri);

    void shareToMessenger(ShortDynamicLinkBean bean);
}
