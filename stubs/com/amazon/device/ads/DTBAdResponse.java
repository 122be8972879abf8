package com.amazon.device.ads;

/**
 * Plain stand-in for Amazon Publisher Services (APS) header bidding (the bid service is not rebuilt
 * here).
 */
public class DTBAdResponse {
}
