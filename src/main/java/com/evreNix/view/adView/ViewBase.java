/*
 * Holds the activity and layout an ad view works with and posts work to the main thread. Both
 * posting helpers do nothing while mInsActivity is null, which is the case before init and after
 * onDestroy.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.evreNix.TimerAbstract;

/**
 * 基类
 */
public class ViewBase extends TimerAbstract {
  public Activity mInsActivity;
  public RelativeLayout mLayout;

  ViewBase() {
  }

  // 初始化核心变量信息
  public void init(Activity activity, RelativeLayout layout) {
    mInsActivity = activity;
    mLayout = layout;
  }

  // 在UI线程中运行
  public final void runOnUiThread(Runnable runnable) {
    if (mInsActivity != null) {
      // Activity.runOnUiThread runs the task at once when already on the UI thread, and queues it
      // otherwise.
      mInsActivity.runOnUiThread(runnable);
    }
  }

  // 在UI线程中延迟运行
  public final void asynRunOnUiThreadDelayed(Runnable runnable, int delaySecond) {
    if (mInsActivity == null) {
      return;
    }

    Handler handler = new Handler(Looper.getMainLooper());
    // The delay is given in seconds, so 3 becomes 3000 ms on the main looper.
    handler.postDelayed(runnable, delaySecond * 1000);
  }

  // Activity事件
  public void onStart() {
  }

  public void onStop() {
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public void onDestroy() {
    mInsActivity = null;
    mLayout = null;
  }
}
