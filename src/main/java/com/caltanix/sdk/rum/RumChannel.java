package com.caltanix.sdk.rum;

/** The RUM channel an event is filed under. */
public enum RumChannel {
    /**
     * Anything other than Payment is uploaded as a normal RUM record.
     */
    Normal, Payment
}
