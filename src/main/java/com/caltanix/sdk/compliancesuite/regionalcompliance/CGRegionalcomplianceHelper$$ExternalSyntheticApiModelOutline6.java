/*
 * Empty final class with no fields or methods; nothing here can be called.
 */
package com.caltanix.sdk.compliancesuite.regionalcompliance;

public final /* synthetic */ class CGRegionalcomplianceHelper$$ExternalSyntheticApiModelOutline6 {
}
