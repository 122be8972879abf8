/*
 * Runnable that ChildMessageSimpleDialog.showMessage posts to the UI thread; each run creates a
 * new simple dialog with the MyDialog theme and shows it.
 */
package com.evreNix.view.widget.wheeelview;

import android.app.Activity;

import com.evreNix.view.widget.wheeelview.listener.CallBackListener;
import com.facebook.internal.plugin.R;

final class ChildMessageSimpleDialogShow implements Runnable
{
  final Activity context;
  final CallBackListener listener;

  ChildMessageSimpleDialogShow(Activity context, CallBackListener listener) {
    this.context = context;
    this.listener = listener;
  }
  
  public void run()
  {
    new ChildMessageSimpleDialog(context, R.style.MyDialog, listener).show();
  }
}
