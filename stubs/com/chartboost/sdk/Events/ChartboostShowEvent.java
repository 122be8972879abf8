package com.chartboost.sdk.Events;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class ChartboostShowEvent {
    public final String location;

    public ChartboostShowEvent(String location) {
        this.location = location;
    }
}
