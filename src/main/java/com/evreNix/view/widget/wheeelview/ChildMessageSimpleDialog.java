/*
 * Shows a centred dialog that cannot be dismissed by outside taps or back, with a text resource in
 * which two keyword resources become links, and a single confirm button. showMessage posts a
 * ChildMessageSimpleDialogShow to the UI thread. The constructor sets up the window and content,
 * then initView builds the styled text and wires the button. The two inner span classes read the
 * outer mContext to open their links, and confirming reports fixed values to the listener and
 * closes the dialog.
 */
package com.evreNix.view.widget.wheeelview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evreNix.utils.AdUtil;
import com.evreNix.view.widget.wheeelview.listener.CallBackListener;
import com.facebook.internal.plugin.R;
import com.calbetor.lib.base.Tools;

public class ChildMessageSimpleDialog extends Dialog {
  /**
   * May be called off the UI thread, since creating and showing the dialog happen in the posted
   * Runnable.
   */
  public static void showMessage(Activity context, final CallBackListener listener) {
    context.runOnUiThread(new ChildMessageSimpleDialogShow(context, listener));
  }

  private Context mContext;
  final CallBackListener mListener;

  ChildMessageSimpleDialog(Context context, int themeResId, CallBackListener listener) {
    super(context, themeResId);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setCanceledOnTouchOutside(false);
    // Only the confirm button closes the dialog; outside taps and the back key are ignored.
    setCancelable(false);
    Window window = getWindow();
    window.getDecorView().setPadding(0, 0, 0, 0);
    window.setGravity(Gravity.CENTER);
    window.setWindowAnimations(R.style.CustomSimpleDialog);
    setContentView(R.layout.dialog_simple);

    this.mContext = context;
    this.mListener = listener;
    // Must follow setContentView, because initView finds its views by id in
    // R.layout.dialog_simple.
    initView();
  }

  private void initView() {
    final TextView tvSure = (TextView) findViewById(R.id.tv_sure);
    final TextView tvContent = (TextView) findViewById(R.id.tv_content);
    String gdpr_content_gp = getContext().getResources().getString(R.string.gdpr_content_gp);
    SpannableStringBuilder spannableStringBuilder
        = new SpannableStringBuilder(gdpr_content_gp);
    ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_4273EF));  // 需要显示其他样式时自己设置
    ForegroundColorSpan greenForegroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_4273EF)); // 需要显示其他样式时自己设置

    ClickableSpanTermsService TermsService = new ClickableSpanTermsService();
    ClickableSpanPrivacyPolicy PrivacyPolicy = new ClickableSpanPrivacyPolicy();
    String gdpr_content_key_one = getContext().getResources().getString(R.string.gdpr_content_key_one);
    // lastIndexOf links the keyword's last occurrence; e.g. a five-character keyword found at 30
    // gets the span 30..35.
    int indexBegin = gdpr_content_gp.lastIndexOf(gdpr_content_key_one);
    int indexEnd = indexBegin + gdpr_content_key_one.length();
    // A span is set only if the keyword is found and ends within the text, including a keyword
    // that ends the string.
    if (indexBegin != -1 && indexEnd <= gdpr_content_gp.length() ){
      spannableStringBuilder.setSpan(TermsService, indexBegin,
          indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);   // 设置显示的样式
    }
    // The second keyword is found the same way but independently, so either link may be present
    // without the other.
    String gdpr_content_key_two = getContext().getResources().getString(R.string.gdpr_content_key_two);
    int indexBegin_two = gdpr_content_gp.lastIndexOf(gdpr_content_key_two);
    int indexEnd_two = indexBegin_two + gdpr_content_key_two.length();
    if (indexBegin_two != -1 && indexEnd_two <= gdpr_content_gp.length() ){
      spannableStringBuilder.setSpan(PrivacyPolicy, indexBegin_two,
          indexEnd_two, Spanned.SPAN_INCLUSIVE_INCLUSIVE);   // 设置显示的样式
    }
    // LinkMovementMethod is what lets taps on the text reach the clickable spans.
    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    // A fully transparent highlight means a tapped link gets no coloured background.
    tvContent.setHighlightColor(Color.parseColor("#00000000"));

    tvContent.setText(spannableStringBuilder);
    tvSure.setOnClickListener(new ChildMessageSimpleDialogConfirmClick(this));

  }
  /**
   * Inner, non-static class so onClick can use the dialog's mContext; it passes AdUtil.mTermsUrl
   * to Tools.gotoUrl.
   */
  class ClickableSpanTermsService extends ClickableSpan {

    @Override
    public void onClick(View view) {

      Tools.gotoUrl(mContext, AdUtil.mTermsUrl);

    }


    @Override

    public void updateDrawState(TextPaint ds) {

      ds.setColor(Color.parseColor("#007aff"));    //设置文件颜色

      ds.setUnderlineText(true);      //设置下划线

    }
  }

  /**
   * Same styling as the terms span, but onClick passes AdUtil.mNewGDPRUrl to Tools.gotoUrl.
   */
  class ClickableSpanPrivacyPolicy extends ClickableSpan {

    @Override
    public void onClick(View view) {

      Tools.gotoUrl(mContext, AdUtil.mNewGDPRUrl);

    }


    @Override

    public void updateDrawState(TextPaint ds) {

      ds.setColor(Color.parseColor("#007aff"));    //设置文件颜色

      ds.setUnderlineText(true);      //设置下划线

    }
  }
}
