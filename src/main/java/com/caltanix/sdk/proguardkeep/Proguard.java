package com.caltanix.sdk.proguardkeep;

/**
 * Marker for classes whose names and members must survive obfuscation (they are reached by name).
 */
public interface Proguard {
}
