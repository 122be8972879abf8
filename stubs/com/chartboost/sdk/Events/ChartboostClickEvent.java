package com.chartboost.sdk.Events;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class ChartboostClickEvent {
    public final String location;

    public ChartboostClickEvent(String location) {
        this.location = location;
    }
}
