/*
 * Touch listener on the dialog body. Any touch hides the warning if it is showing and brings the
 * wheel area back if it is hidden, hiding the spacer view in its place.
 */
package com.evreNix.view.widget.wheeelview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.internal.plugin.R;

class ChildMessageDialogBodyTouch
  implements View.OnTouchListener
{
  final ChildMessageDialog dialog;
  final LinearLayout warningLayout;
  final Context context;
  final RelativeLayout rlWheelLayout;
  final TextView marginHeigh;

  ChildMessageDialogBodyTouch(ChildMessageDialog dialog, LinearLayout warningLayout, Context context, RelativeLayout rlWheelLayout, TextView marginHeigh) {
    this.dialog = dialog;
    this.warningLayout = warningLayout;
    this.context = context;
    this.rlWheelLayout = rlWheelLayout;
    this.marginHeigh = marginHeigh;
  }
  
  /**
   * Returns false so the touch is not consumed and the touched view still handles it as usual.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    // The close animation runs only when the warning was showing.
    if (warningLayout.getVisibility() == View.VISIBLE)
    {
      warningLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.close_warning));
      warningLayout.setVisibility(View.GONE);
    }
    if (rlWheelLayout.getVisibility() == View.GONE)
    {
      marginHeigh.setVisibility(View.GONE);
      if (rlWheelLayout.getVisibility() == View.GONE)
      {
        rlWheelLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_whellview));
        rlWheelLayout.setVisibility(View.VISIBLE);
      }
    }
    return false;
  }
}
