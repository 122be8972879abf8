package com.google.android.play.agesignals;

/** Part of the Play Age Signals stand-in: a check request (no options). */
public class AgeSignalsRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
