/*
 * Confirm button handler that works in two stages: while the wheel area is hidden, a tap only
 * reveals it, and once it is shown, a tap checks both wheels. A placeholder on either wheel shows
 * the warning and keeps the dialog open. Otherwise the warning is hidden, the year and month
 * labels go to the listener and the dialog is cancelled.
 */
package com.evreNix.view.widget.wheeelview;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.internal.plugin.R;

class ChildMessageDialogConfirmClick
  implements View.OnClickListener
{
  final ChildMessageDialog dialog;
  final RelativeLayout rlWheelLayout;
  final TextView marginHeigh;
  final Context context;
  final LinearLayout warningLayout;

  ChildMessageDialogConfirmClick(ChildMessageDialog dialog, RelativeLayout rlWheelLayout, TextView marginHeigh, Context context, LinearLayout warningLayout) {
    this.dialog = dialog;
    this.rlWheelLayout = rlWheelLayout;
    this.marginHeigh = marginHeigh;
    this.context = context;
    this.warningLayout = warningLayout;
  }
  
  public void onClick(View view)
  {
    // Wheels hidden means this tap only opens them.
    if (rlWheelLayout.getVisibility() == View.GONE)
    {
      // The spacer is hidden so the wheel area takes its place.
      marginHeigh.setVisibility(View.GONE);
      if (rlWheelLayout.getVisibility() == View.GONE)
      {
        rlWheelLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_whellview));
        rlWheelLayout.setVisibility(View.VISIBLE);
      }
    }
    else
    {
    	// Either wheel still on the Contents placeholder blocks confirmation. The grey-styled
    	// button stays enabled, so this check is where such a tap is rejected.
    	if (  Contents.TagYear.equals(dialog.getSelectorYear())
          || Contents.TagMonth.equals(dialog.getSelectorMonth())){
    		dialog.setWarning(context, true, warningLayout);
    		return;
    	}
    		
      dialog.setWarning(context, false, warningLayout);
      dialog.mListener.callBack(dialog.getSelectorYear(), dialog.getSelectorMonth());
      dialog.cancel();
    }
  }
}
