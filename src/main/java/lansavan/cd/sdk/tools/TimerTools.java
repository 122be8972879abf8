/*
 * Keeps one message pending on the main looper that reschedules itself every second and calls each
 * registered listener with "timer". startTimer adds a listener and arms the tick only when none is
 * pending, and cancelTimer stops the tick and drops every listener.
 */
package lansavan.cd.sdk.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lansavan.cd.sdk.base.OnCallBackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One-second tick on the main thread, fanned out to every listener given to startTimer.
 */
public class TimerTools {
    private static final int TICK = 1;
    private static final long TICK_MS = 1000;
    private static final List<OnCallBackListener> mListeners = new CopyOnWriteArrayList<>();
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The tick is rescheduled before the listeners run, so a listener that calls
            // cancelTimer removes this new tick and ends the loop.
            sendEmptyMessageDelayed(TICK, TICK_MS);
            for (OnCallBackListener l : mListeners) {
                l.onCallBack("timer");
            }
        }
    };

    public static synchronized void startTimer(OnCallBackListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
        // the tick is always pending while the timer runs
        if (!mHandler.hasMessages(TICK)) {
            mHandler.sendEmptyMessageDelayed(TICK, TICK_MS);
        }
    }

    public static synchronized void cancelTimer() {
        mHandler.removeMessages(TICK);
        mListeners.clear();
    }
}
