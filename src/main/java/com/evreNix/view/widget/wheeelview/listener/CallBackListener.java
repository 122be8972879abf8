/*
 * Abstract two-string callback; AgeCallBackListener parses the first string as an age.
 */
package com.evreNix.view.widget.wheeelview.listener;

public abstract class CallBackListener {
    public abstract void callBack(String s, String country);
}
