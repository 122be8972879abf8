/*
 * Tests the year-and-month picker both as a dialog and as an activity. Results are read through a
 * CallBackListener that stores the last year and month it receives in picked. scroll fakes a
 * finger drag on a WheelView and drains the looper, so the wheel has settled before its value is
 * read.
 */
package com.evreNix.view.widget.wheeelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evreNix.view.widget.wheeelview.listener.CallBackListener;
import com.evreNix.view.widget.wheeelview.view.WheelView;
import com.facebook.internal.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AgePickerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String[] picked = new String[2];
    private final CallBackListener listener = new CallBackListener() {
        @Override
        public void callBack(String year, String month) {
            picked[0] = year;
            picked[1] = month;
        }
    };

    /** Drags the wheel up by the given number of items, then lets it settle. */
    private static void scroll(WheelView wheel, int items) {
        // The finger moves exactly the given number of rows. For example, with an item height of
        // 40 and items 2, it moves 80 px, from y 200 up to 120.
        float dy = items * wheel.getItemHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
        // The finger is held still for a second and lifted at the same point, so the only motion
        // is the single step of dy.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogReportsTheYearAndMonthPickedOnTheWheels() {
        ChildMessageDialog.showMessage(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sure = dialog.findViewById(R.id.tv_sure);
        sure.performClick();
        // The first confirm only reveals the wheels.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.whLL).getVisibility());

        sure.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_warning).getVisibility());
        // A second confirm with the wheels untouched shows the warning and does not call back.
        assertEquals(null, picked[0]);

        scroll(dialog.findViewById(R.id.wheelViewYear), 2);
        scroll(dialog.findViewById(R.id.wheelViewMonth), 1);
        // Moving both wheels hides the warning again.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_warning).getVisibility());
        sure.performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The expected year is derived from the current calendar year, so the check holds in any
        // year. The month comes back zero-padded to two digits.
        assertEquals(String.valueOf(year - Contents.FIRST_INDEX_YEAR - 1), picked[0]);
        assertEquals("07", picked[1]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void activityPickerReportsCancelAsZero() {
        ChildMessageActivity.showMessage(activity, listener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ChildMessageActivity screen = Robolectric.buildActivity(ChildMessageActivity.class, intent).setup().get();
        WheelView year = screen.findViewById(R.id.wheelViewYear);
        // The activity's year wheel starts at index Contents.FIRST_INDEX_YEAR.
        assertEquals(Contents.FIRST_INDEX_YEAR, year.getCurrentItem());
        screen.findViewById(R.id.tv_cancle).performClick();
        // Cancel still calls back, with "0" as both year and month.
        assertEquals("0", picked[0]);
        assertEquals("0", picked[1]);
        assertTrue(screen.isFinishing());
    }
}
