/*
 * Animates a fling on a WheelView from a TimerTask. Each run moves the scroll by a velocity that
 * decays and asks the view's handler to redraw. Once the speed is 20 or less, the task cancels
 * itself and asks for a snap to the nearest item.
 */
package com.evreNix.view.widget.wheeelview.timer;

import com.evreNix.view.widget.wheeelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    private final float mFirstVelocityY;
    private final WheelView mWheelView;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        this.mWheelView = wheelView;
        mFirstVelocityY = velocityY;
        // MAX_VALUE marks that the first run has not yet set the starting speed from the fling.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // The starting speed is capped at plus or minus 2000, e.g. 3500 becomes 2000 and -150
            // stays -150.
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }

        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            // 惯性结束，平滑滚动到最近的条目
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // Each run moves a hundredth of the velocity, e.g. 2000 moves 20, and subtracts it from
        // the total scroll.
        final int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);

        if (!mWheelView.isLoop()) {

            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;

            // Without looping, the bounds are the first and last items; within a quarter item of
            // an edge, the bound moves to the position before this step. That clamps the scroll
            // there and sets a speed of 40 inward, which the next decrement brings to the stop
            // threshold.
            if ((double) mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if ((double) mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }

            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }

        // The velocity moves 20 closer to zero on each run, e.g. 2000 needs 99 runs to reach 20.
        if (mCurrentVelocityY < 0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }

        // 重绘
        mWheelView.getHandler().sendEmptyMessage(1000);

    }
}
