package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

/**
 * Plain stand-in for Amazon Publisher Services (APS) header bidding (the bid service is not rebuilt
 * here).
 */
public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(ApsAdNetwork network) {
    }
}
