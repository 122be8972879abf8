/*
 * Holds the cutout margins as public fields, which callers can set through the setters or assign
 * directly.
 */
package com.caltanix.sdk.utils.notch;

/** The screen's cutout margins (px) and whether it has a cutout. */
public class DisplayMarginSize {
    public int top;
    public int bottom;
    public int left;
    public int right;
    /**
     * Only the shown setters write this, and nothing here restricts its values.
     */
    public int notchStatus;

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Sets the bottom field.
     */
    public void setBootom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setNotchStatus(int notchStatus) {
        this.notchStatus = notchStatus;
    }
}
