/*
 * Confirm handler for the simple dialog. It always reports the fixed pair ("18", "12") to the
 * listener, whatever the dialog showed, and then cancels the dialog.
 */
package com.evreNix.view.widget.wheeelview;

import android.view.View;

class ChildMessageSimpleDialogConfirmClick
  implements View.OnClickListener {
  final ChildMessageSimpleDialog dialog;

  ChildMessageSimpleDialogConfirmClick(ChildMessageSimpleDialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(View view) {

    dialog.mListener.callBack("18", "12");
    dialog.cancel();

  }
}
