/*
 * Reports when a wheel starts scrolling and which index gets selected.
 */
package com.evreNix.view.widget.wheeelview.listener;

public interface OnItemSelectedListener {
    void onViewStartScroll();
    void onItemSelected(int index);
}
