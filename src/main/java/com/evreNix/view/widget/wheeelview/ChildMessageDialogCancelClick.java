/*
 * Cancel button handler that reports ("0", "0") to the dialog's listener and then cancels the
 * dialog.
 */
package com.evreNix.view.widget.wheeelview;

import android.view.View;

class ChildMessageDialogCancelClick
  implements View.OnClickListener
{
  final ChildMessageDialog dialog;

  ChildMessageDialogCancelClick(ChildMessageDialog dialog) {
    this.dialog = dialog;
  }
  
  public void onClick(View view)
  {
    dialog.mListener.callBack("0", "0");
    dialog.cancel();
  }
}
