package com.evreNix.view.widget.wheeelview;

import android.view.View;

class ChildMessageSimpleDialog$2
  implements View.OnClickListener {
  final ChildMessageSimpleDialog dialog;

  ChildMessageSimpleDialog$2(ChildMessageSimpleDialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(View paramView) {

    // Fixed values are reported because this dialog has no wheels.
    dialog.mListener.callBack("18", "12");
    dialog.cancel();

  }
}
