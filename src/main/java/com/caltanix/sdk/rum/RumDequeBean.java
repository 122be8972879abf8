package com.caltanix.sdk.rum;

import java.io.Serializable;

/** One queued RUM upload: its payload lines and the time it was queued. */
public class RumDequeBean implements Serializable {
    /**
     * Serializable: keep this id fixed so that objects written earlier still read back.
     */
    private static final long serialVersionUID = 1L;
    public String timeStamp;
    public String element;
}
