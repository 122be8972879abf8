package com.evreNix.view.widget.wheeelview;

import android.view.View;

class ChildMessageDialog$3
  implements View.OnClickListener
{
  final ChildMessageDialog dialog;

  ChildMessageDialog$3(ChildMessageDialog dialog) {
    this.dialog = dialog;
  }
  
  public void onClick(View paramView)
  {
    // "0", "0" tells the listener that no date was chosen.
    dialog.mListener.callBack("0", "0");
    dialog.cancel();
  }
}
