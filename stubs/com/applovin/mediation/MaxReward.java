package com.applovin.mediation;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public interface MaxReward {
}
