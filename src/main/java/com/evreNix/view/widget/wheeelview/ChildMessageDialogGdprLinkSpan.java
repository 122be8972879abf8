/*
 * Clickable span for the marked phrase in the wheel dialog's text. A tap passes the dialog's
 * context and AdUtil.mGDPRUrl to Tools.gotoUrl, and the span draws as blue underlined text.
 */
package com.evreNix.view.widget.wheeelview;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evreNix.utils.AdUtil;
import com.calbetor.lib.base.Tools;

class ChildMessageDialogGdprLinkSpan extends ClickableSpan {

  final ChildMessageDialog dialog;

  ChildMessageDialogGdprLinkSpan(ChildMessageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {

    Tools.gotoUrl(dialog.mContext, AdUtil.mGDPRUrl);

  }


  @Override

  public void updateDrawState(TextPaint ds) {

    ds.setColor(Color.BLUE);    //设置文件颜色

    ds.setUnderlineText(true);      //设置下划线

  }
}
