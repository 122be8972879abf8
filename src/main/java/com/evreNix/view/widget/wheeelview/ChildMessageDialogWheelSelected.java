/*
 * Wheel listener shared by both wheels that keeps the confirm button and warning in step with the
 * selections. Scrolling disables confirm and hides the warning. When a wheel settles, confirm is
 * enabled again and styled grey if either wheel rests on the placeholder, green otherwise.
 */
package com.evreNix.view.widget.wheeelview;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreNix.view.widget.wheeelview.listener.OnItemSelectedListener;
import com.facebook.internal.plugin.R;

class ChildMessageDialogWheelSelected
  implements OnItemSelectedListener {
  final ChildMessageDialog dialog;
  final TextView tvSure;
  final LinearLayout warningLayout;

  ChildMessageDialogWheelSelected(ChildMessageDialog dialog, TextView tvSure, LinearLayout warningLayout) {
    this.dialog = dialog;
    this.tvSure = tvSure;
    this.warningLayout = warningLayout;
  }

  /**
   * The index argument is unused; both wheels are read through the dialog, so the result reflects
   * the pair, not only the wheel that moved.
   */
  public void onItemSelected(int index) {
    tvSure.setEnabled(true);
    if (  Contents.TagYear.equals(dialog.getSelectorYear())
        || Contents.TagMonth.equals(dialog.getSelectorMonth())) {
      //变灰色
      tvSure.setBackgroundResource(R.drawable.selector_confirm_bg);
      tvSure.setTextColor(Color.parseColor("#cbcbcb"));
    } else {
      tvSure.setBackgroundResource(R.drawable.selector_confirm_green_bg);
      tvSure.setTextColor(Color.parseColor("#ffffff"));
      // The warning is closed only once both wheels hold real values; on a placeholder it is left
      // as it is.
      if (warningLayout.getVisibility() == View.VISIBLE) {
        warningLayout.startAnimation(AnimationUtils.loadAnimation(dialog.mContext, R.anim.close_warning));
        warningLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Confirm stays disabled until a wheel settles and onItemSelected runs again.
   */
  public void onViewStartScroll() {
    tvSure.setEnabled(false);
    if (warningLayout.getVisibility() == View.VISIBLE) {
      warningLayout.setVisibility(View.GONE);
      warningLayout.startAnimation(AnimationUtils.loadAnimation(dialog.mContext, R.anim.close_warning));
    }
  }
}
