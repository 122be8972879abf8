/*
 * Runnable that ChildMessageDialog.showMessage posts to the UI thread; run builds the dialog with
 * the MyDialog theme and shows it.
 */
package com.evreNix.view.widget.wheeelview;

import android.app.Activity;

import com.evreNix.view.widget.wheeelview.listener.CallBackListener;
import com.facebook.internal.plugin.R;

final class ChildMessageDialogShow implements Runnable
{
  final Activity context;
  final CallBackListener listener;

  ChildMessageDialogShow(Activity context, CallBackListener listener) {
    this.context = context;
    this.listener = listener;
  }
  
  public void run()
  {
    // Each run creates a new dialog instance.
    new ChildMessageDialog(context, R.style.MyDialog, listener).show();
  }
}
