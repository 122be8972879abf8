package com.tapjoy;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public interface TJActionRequest {
}
