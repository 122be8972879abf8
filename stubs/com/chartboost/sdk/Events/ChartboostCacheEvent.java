package com.chartboost.sdk.Events;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class ChartboostCacheEvent {
    public final String location;

    public ChartboostCacheEvent(String location) {
        this.location = location;
    }
}
