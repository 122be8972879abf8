/*
 * Draws a non-looping list of adapter items around a centre band, with mTotalScrollY as the pixel
 * offset from mInitPosition. Dragging moves that offset within the list's ends. On release, settle
 * rounds the offset to whole items, updates the selection and calls the listener. A fling instead
 * starts an InertiaTimerTask on a daemon Timer every 5 ms. Because that timer runs off the main
 * thread, getHandler exposes a main-looper Handler that redraws or settles on message codes.
 */
package com.evreNix.view.widget.wheeelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evreNix.view.widget.wheeelview.adapter.WheelAdapter;
import com.evreNix.view.widget.wheeelview.interfaces.IPickerViewData;
import com.evreNix.view.widget.wheeelview.listener.OnItemSelectedListener;
import com.evreNix.view.widget.wheeelview.timer.InertiaTimerTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A vertical picker wheel: drag or fling to scroll; when it settles on the nearest item the listener
 * gets onItemSelected. The centre item is drawn dark between two lines, the others grey.
 */
public class WheelView extends View {
    /**
     * Message codes for mHandler; posting them from any thread runs invalidate or settle on the
     * main thread.
     */
    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SETTLE = 2000;
    /**
     * Rows in the measured height, and the count onDraw centres its loop on.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    /**
     * Bound to the main looper rather than to the view's attachment, so it exists from
     * construction and always runs its work on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private Timer mTimer;
    private TimerTask mFuture;
    /**
     * Row height is text size times this value; with 32 px text, 2.0 gives 64 px rows.
     */
    private float mLineSpacingMultiplier = 2.0f;
    private float mScaleContent = 1.0f;
    /**
     * Pixel offset from mInitPosition: a positive value moves later items to the centre, and 0
     * centres mInitPosition.
     */
    private float mTotalScrollY;
    private int mInitPosition;
    private int mSelectedItem;
    private float mLastY;
    /**
     * True from the first move until settle, so onViewStartScroll fires once per drag.
     */
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.parseColor("#A8A8A8"));
        mCenterPaint.setColor(Color.parseColor("#2A2A2A"));
        mLinePaint.setColor(Color.parseColor("#D5D5D5"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16f);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startFling(velocityY);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Resets the offset so index becomes the new base; no listener is called.
     */
    public void setCurrentItem(int index) {
        mInitPosition = index;
        mSelectedItem = index;
        mTotalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mSelectedItem;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacingMultiplier = multiplier;
        invalidate();
    }

    public void setScaleContent(float scale) {
        mScaleContent = scale;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        // Converted with the display metrics, so the same sp value gives more pixels on denser or
        // font-scaled screens. Both paints share the size so rows stay aligned.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(px);
        mCenterPaint.setTextSize(px);
        invalidate();
    }

    /**
     * Returns mHandler instead of the view's own handler, so callers get one that understands
     * MSG_INVALIDATE and MSG_SETTLE even before the view is attached.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public float getTotalScrollY() {
        return mTotalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        mTotalScrollY = totalScrollY;
    }

    /**
     * Always false: drag and settle clamp to the first and last item instead of wrapping.
     */
    public boolean isLoop() {
        return false;
    }

    public float getItemHeight() {
        return mCenterPaint.getTextSize() * mLineSpacingMultiplier;
    }

    public int getInitPosition() {
        return mInitPosition;
    }

    public int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Synchronized like startFling, because both read and replace mFuture.
     */
    public synchronized void cancelFuture() {
        if (mFuture != null) {
            mFuture.cancel();
            mFuture = null;
        }
    }

    private synchronized void startFling(float velocityY) {
        cancelFuture();
        if (mTimer == null) {
            // A daemon timer created once and reused for every fling; only the task is replaced.
            mTimer = new Timer(true);
        }
        mFuture = new InertiaTimerTask(this, velocityY);
        // Runs the task at once and then every 5 ms until it is cancelled.
        mTimer.schedule(mFuture, 0, 5);
    }

    /** Snaps to the nearest item and reports it. */
    private void settle() {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        // Example: with 64 px rows, an offset of 100 px gives 1.5625, which rounds to 2 items.
        int offset = Math.round(mTotalScrollY / itemHeight);
        // Clamped to the list; for example, 10 items with base 9 and offset 2 give index 9.
        int index = Math.max(0, Math.min(count - 1, mInitPosition + offset));
        // The offset is rewritten to whole items so the chosen item sits on the centre line; base
        // 3 and index 5 give 128 px.
        mTotalScrollY = (index - mInitPosition) * itemHeight;
        mSelectedItem = index;
        mScrolling = false;
        invalidate();
        if (mListener != null) {
            mListener.onItemSelected(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so a fling on release is known before the switch
        // decides whether to settle.
        boolean fling = mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling before the drag takes over.
                cancelFuture();
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen Y, so moving the finger up gives a positive dy and scrolls
                // toward later items.
                float dy = mLastY - event.getRawY();
                mLastY = event.getRawY();
                if (!mScrolling && dy != 0 && mListener != null) {
                    mListener.onViewStartScroll();
                }
                mScrolling = true;
                float itemHeight = getItemHeight();
                // The limits are the offsets that centre the first and the last item; 10 items,
                // base 3 and 64 px rows give -192 to 384.
                float top = -mInitPosition * itemHeight;
                float bottom = (getItemsCount() - 1 - mInitPosition) * itemHeight;
                mTotalScrollY = Math.max(top, Math.min(bottom, mTotalScrollY + dy));
                invalidate();
                break;
            default:
                // Up, cancel and any other action settle through the handler, unless the detector
                // reported a fling, which startFling handles instead.
                if (!fling) {
                    mHandler.sendEmptyMessage(MSG_SETTLE);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall, for example 5 times 64 = 320 px; resolveSize then lets an exact or
        // smaller at-most spec win.
        int height = (int) (getItemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines bound the centre band, which is one row tall.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);
        // The fractional index at the centre; base 3 and an offset of 32 px with 64 px rows give
        // 3.5.
        float position = mInitPosition + mTotalScrollY / itemHeight;
        // Starts three rows above floor(position) and draws eight rows, covering the five visible
        // rows and the partly shown ones at each edge; position 3.5 draws items 0 to 7.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + (i - position) * itemHeight;
            // Only the row within half a row of the centre uses the dark paint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = center ? mCenterPaint : mTextPaint;
            canvas.save();
            // Scales around this row's own centre; save and restore keep the scale from building
            // up across rows.
            canvas.scale(mScaleContent, mScaleContent, centerX, y);
            // Shifting by half of descent plus ascent centres the glyphs vertically on y, since
            // ascent is negative.
            canvas.drawText(getText(mAdapter.getItem(i)), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
            canvas.restore();
        }
    }

    /**
     * Adapter items that come back null draw as empty text; IPickerViewData items supply their own
     * label.
     */
    private static String getText(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }
}
