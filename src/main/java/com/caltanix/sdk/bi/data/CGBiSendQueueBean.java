package com.caltanix.sdk.bi.data;

import java.io.Serializable;

/**
 * One queued BI record: its text (event name prefix and JSON), when it was queued and whose it is.
 */
public class CGBiSendQueueBean implements Serializable {
    /**
     * Kept fixed so that queues stored by this class can still be deserialized after the class
     * changes.
     */
    private static final long serialVersionUID = 1L;
    public String timeStamp;
    public String element;
    public String uid;
}
