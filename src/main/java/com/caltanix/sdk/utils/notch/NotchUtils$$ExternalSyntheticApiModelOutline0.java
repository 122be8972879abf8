/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.caltanix.sdk.utils.notch;

public final /* synthetic */ class NotchUtils$$ExternalSyntheticApiModelOutline0 {
}
