package lansavan.cd.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import lansavan.cd.sdk.base.OnCallBackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One-second tick on the main thread, fanned out to every listener given to startTimer.
 */
public class TimerTools {
    private static final long TICK_MS = 1000;
    private static final List<OnCallBackListener> mListeners = new CopyOnWriteArrayList<>();
    private static Handler mHandler;
    private static final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            for (OnCallBackListener l : mListeners) {
                l.onCallBack("timer");
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public static synchronized void startTimer(OnCallBackListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    public static synchronized void cancelTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTick);
            mHandler = null;
        }
        mListeners.clear();
    }
}
