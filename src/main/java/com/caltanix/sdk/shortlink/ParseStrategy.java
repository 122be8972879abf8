package com.caltanix.sdk.shortlink;

import android.net.Uri;

/**
 * Handles the links of one link type that arrive through the app's scheme.
 */
public interface ParseStrategy {
    /**
     * Returns nothing; implementations report through their own handler.
     */
    void ParseSchemePayload(Uri uri);
}
