package com.amazon.aps.ads.model;

/**
 * Plain stand-in for Amazon Publisher Services (APS) header bidding (the bid service is not rebuilt
 * here).
 */
public enum ApsAdNetwork {
    MAX,
    ADMOB,
    OTHER
}
