/*
 * Shows a bottom-anchored dialog that cannot be dismissed by outside taps or back, where the user
 * picks a year and a month on two wheels, then confirms or cancels and the choice goes to a
 * CallBackListener. showMessage posts a ChildMessageDialogShow to the activity's UI thread, and
 * that Runnable builds the dialog. The constructor sets up the window, then initView wires the
 * helper listener classes and build fills the wheel lists. The helpers read the chosen labels back
 * through getSelectorYear and getSelectorMonth, which use the wheels' current indexes. Each wheel
 * starts on a placeholder entry from Contents that the confirm path rejects.
 */
package com.evreNix.view.widget.wheeelview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.view.widget.wheeelview.adapter.ArrayWheelAdapter;
import com.evreNix.view.widget.wheeelview.listener.CallBackListener;
import com.evreNix.view.widget.wheeelview.listener.OnItemSelectedListener;
import com.evreNix.view.widget.wheeelview.view.WheelView;
import com.facebook.internal.plugin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChildMessageDialog extends Dialog {
  /**
   * May be called from any thread, since creating and showing the dialog happens inside the
   * Runnable on the activity's UI thread.
   */
  public static void showMessage(Activity context, final CallBackListener listener) {
    context.runOnUiThread(new ChildMessageDialogShow(context, listener));
  }

  /**
   * The GDPR link span, the wheel listener and initView read this for resources, animations and
   * opening the link.
   */
  Context mContext;
  /**
   * Gets (year, month) on confirm or ("0", "0") on cancel, and the dialog is cancelled right after
   * each call.
   */
  final CallBackListener mListener;
  /**
   * Both lists are filled only by build, and their indexes match the wheel adapters, so
   * getSelectorYear and getSelectorMonth depend on build having run.
   */
  private List<String> mMonthList;
  private List<String> mYearList;
  private WheelView mWheelMonth;
  private WheelView mWheelYear;

  ChildMessageDialog(Context context, int themeResId, CallBackListener listener) {
    super(context, themeResId);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    //dialog背景透明
    getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);

    // Outside taps and the back key do not close the dialog; only the confirm and cancel handlers
    // do, each after calling mListener.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    Window window = getWindow();
    if (Build.VERSION.SDK_INT >= 19) {
      int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_FULLSCREEN;
      window.setFlags(flagTranslucentNavigation, flagTranslucentNavigation);
    }
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.alpha = 1.0f;
    if (lp != null) {
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      // The width is the screen's shorter side, e.g. 1080 on a 1080x1920 display in either
      // orientation, so landscape does not stretch the dialog across the screen.
      lp.width =
          Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }
    window.setGravity(Gravity.BOTTOM);
    window.setAttributes(lp);
    window.setWindowAnimations(R.style.CustomDialog);
    setContentView(R.layout.dialog);

    this.mContext = context;
    this.mListener = listener;
    // initView must follow setContentView because it finds views by id, and build must follow
    // initView, which assigns the wheel fields that build configures.
    initView(context);
    build();
  }

  /**
   * Looks up the views in R.layout.dialog and binds the click, touch and selection helpers,
   * handing each one the views it toggles.
   */
  private void initView(final Context context) {
    final RelativeLayout rlWheelLayout = (RelativeLayout) findViewById(R.id.whLL);
    final LinearLayout warningLayout = (LinearLayout) findViewById(R.id.ll_warning);
    final TextView tvSure = (TextView) findViewById(R.id.tv_sure);
    final TextView marginHeigh = (TextView) findViewById(R.id.tv_margin20);
    final TextView tvContent = (TextView) findViewById(R.id.tvcontent);

    TextView tvCancel = (TextView) findViewById(R.id.tv_cancle);
    final LinearLayout rlTotal = (LinearLayout) findViewById(R.id.rl_total);

    mWheelYear = (WheelView) findViewById(R.id.wheelViewYear);
    mWheelMonth = (WheelView) findViewById(R.id.wheelViewMonth);

    // A transparent highlight keeps a tapped link from being drawn with a coloured background.
    tvContent.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
    tvSure.setOnClickListener(new ChildMessageDialogConfirmClick(this, rlWheelLayout, marginHeigh, context, warningLayout));
    tvCancel.setOnClickListener(new ChildMessageDialogCancelClick(this));
    rlTotal.setOnTouchListener(new ChildMessageDialogBodyTouch(this, warningLayout, context, rlWheelLayout, marginHeigh));

    // One listener serves both wheels, so after either wheel moves it checks both selections
    // before styling the confirm button.
    OnItemSelectedListener onItemSelectedListener = new ChildMessageDialogWheelSelected(this, tvSure, warningLayout);
    mWheelYear.setOnItemSelectedListener(onItemSelectedListener);
    mWheelMonth.setOnItemSelectedListener(onItemSelectedListener);

    // The greedy pattern runs from the first to the last '#' in the content text, so the whole
    // marked phrase becomes one link.
    setKeyWordClickable(tvContent, new SpannableString(tvContent.getText()),
        Pattern.compile("#.*#"), new ChildMessageDialogGdprLinkSpan(this));
  }

  /**
   * Builds 101 year labels and 13 month labels, with a placeholder at the Contents index, and
   * selects it. With current year Y and index 40, items 0..39 are Y down to Y-39, item 40 is the
   * placeholder, and items 41..100 are Y-40 down to Y-99, because year - i + 1 makes up for the
   * slot. For months, items 0..5 are "01".."06", item 6 is the placeholder and items 7..12 are
   * "07".."12".
   */
  private void build() {
    Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    mMonthList = new ArrayList<>();
    mYearList = new ArrayList<>();
    for (int i = 0; i < 101; i++) {
      // A placeholder is inserted only when the Contents index lies inside the loop range, which
      // is 0..100 here and 0..12 for months.
      if (i == Contents.FIRST_INDEX_YEAR) {
        mYearList.add(Contents.TagYear);
      } else {
        mYearList.add(
            String.valueOf(
                i < Contents.FIRST_INDEX_YEAR ? year - i : year - i + 1
            )
        );
      }
    }

    for (int i = 0; i < 13; i++) {
      if (i == Contents.FIRST_INDEX_MONTH) {
        mMonthList.add(Contents.TagMonth);
      } else {
        mMonthList.add(
            i < Contents.FIRST_INDEX_MONTH ?
                String.format("%2d", i + 1).replace(" ", "0")
                : String.format("%2d", i).replace(" ", "0")
        );
      }
    }
    // Both wheels get a fully transparent background, since the colour's alpha is 00.
    mWheelYear.setBackgroundColor(Color.parseColor("#00ffffff"));
    mWheelYear.setAdapter(new ArrayWheelAdapter<>(mYearList));
    // Because each wheel starts on the placeholder, the user must move both wheels before confirm
    // is accepted.
    mWheelYear.setCurrentItem(Contents.FIRST_INDEX_YEAR);
    mWheelYear.setLineSpacingMultiplier(2.3f);
    mWheelYear.setScaleContent(1.f);
    mWheelYear.setTextSize(14.f);
    mWheelMonth.setBackgroundColor(Color.parseColor("#00ffffff"));
    mWheelMonth.setAdapter(new ArrayWheelAdapter<>(mMonthList));
    mWheelMonth.setCurrentItem(Contents.FIRST_INDEX_MONTH);
    mWheelMonth.setLineSpacingMultiplier(2.3f);
    mWheelMonth.setScaleContent(1.f);
    mWheelMonth.setTextSize(14.f);
  }

  /**
   * Shows or hides the warning only when its visibility actually changes, so repeated calls do not
   * replay the open or close animation.
   */
  final void setWarning(Context context, boolean flag, LinearLayout warningLayout) {
    if (flag) {
      if (warningLayout.getVisibility() == View.GONE) {
        warningLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_warning));
        warningLayout.setVisibility(View.VISIBLE);
      }
    } else {
      if (warningLayout.getVisibility() == View.VISIBLE) {
        warningLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.close_warning));
        warningLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns the label, not the index, e.g. "07" for month item 7, or the placeholder text.
   */
  final String getSelectorYear() {
    return this.mYearList.get(this.mWheelYear.getCurrentItem());
  }

  final String getSelectorMonth() {
    return this.mMonthList.get(this.mWheelMonth.getCurrentItem());
  }

  /**
   * Strips every '#' from the text and makes the phrase between the markers clickable. For "Read
   * #policy# now", the match "#policy#" starts at 5 and ends at 13; the stripped text is "Read
   * policy now", where 5..11 covers "policy".
   */
  private void setKeyWordClickable(TextView mTextView,
      SpannableString spannableString, Pattern pattern, ClickableSpan clickableSpan) {
    Matcher matcher = pattern.matcher(spannableString.toString());
    while (matcher.find()){
      String key = matcher.group();
      if("".equals(key)){ continue; }
      // Uses the first occurrence of the matched text in the current string.
      int start = spannableString.toString().indexOf(key);
      int end = start + key.length();
      String content = spannableString.toString();
      if(content.contains("#")) content = content.replaceAll("#", "");
      spannableString = new SpannableString(content);
      // the two '#' markers are removed, so the span ends two characters earlier
      spannableString.setSpan(clickableSpan, start, end - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      mTextView.setText(spannableString);
      // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
      mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
