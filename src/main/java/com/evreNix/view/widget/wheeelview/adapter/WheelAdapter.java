/*
 * Gives a wheel indexed access to items, their count, and a reverse lookup.
 */
package com.evreNix.view.widget.wheeelview.adapter;

public interface WheelAdapter<T> {

    T getItem(int index);

    int getItemsCount();

    int indexOf(T categoryVo);
}
