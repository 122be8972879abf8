package com.caltanix.sdk.shortlink;

/**
 * The short-link manager: one CGInnerPeresenter for the whole process, which does the work.
 */
public class CGShortLinkManager {
    public static final String LOG_TAG = "CGShortLinkManager";
    /**
     * Created with the class, so every caller shares the same presenter and its state.
     */
    private static final IPeresenter instance = new CGInnerPeresenter();

    private CGShortLinkManager() {
    }

    public static IPeresenter getInstance() {
        return instance;
    }
}
