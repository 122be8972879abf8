/*
 * Read-only view of an ad source's type, loader names, id, weight, cover flag and two prices.
 * AdInfoData implements it.
 */
package com.evreNix.data;

public interface DataInterface {
    boolean isAvailable();

    int getWeight();

    String getAdType();

    String getLoaderName();

    String getSubLoaderName();

    String getAdId();

    String getName();

    boolean shouldCover();

    double getPrice();

    double getDynamicPrice();
}
