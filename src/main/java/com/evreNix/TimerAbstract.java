/*
 * Base for timer callbacks. onUpdateTimer does nothing unless overridden.
 */
package com.evreNix;

public abstract class TimerAbstract {
	public void onUpdateTimer() {}
}
