package com.fyber.inneractive.sdk.external;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public abstract class InneractiveUnitController {
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot spot;
    final List<Object> contentControllers = new ArrayList<>();
}
