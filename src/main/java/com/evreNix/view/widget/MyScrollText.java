package com.evreNix.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls sideways (marquee) when it is longer than its view.
 */
public class MyScrollText extends TextView {
    public MyScrollText(Context context) {
        super(context);
    }

    public MyScrollText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts scrolling from the head of the text. */
    public void startForHead() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // TextView runs a marquee only while the view is selected or focused. setScrollX(0)
        // restarts it at the head.
        setSelected(true);
        setScrollX(0);
    }

    @Override
    public boolean isFocused() {
        // Always reporting focus keeps the marquee running while another view holds focus.
        return true;
    }
}
