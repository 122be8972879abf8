/*
 * Shows a full-screen year and month picker made of two wheels, and hands the chosen pair to a
 * callback that showMessage stores in a static field before starting the activity. onCreate builds
 * the views and then fills both wheels, each opening on a placeholder entry from Contents. The
 * confirm button looks greyed while either wheel shows its placeholder. When the wheel area is
 * hidden, a touch on the root layout or a confirm tap slides it in. Confirming a real year and
 * month, or cancelling, calls the listener if one is set, then clears it and finishes.
 */
package com.evreNix.view.widget.wheeelview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.utils.AdUtil;
import com.evreNix.view.widget.wheeelview.adapter.ArrayWheelAdapter;
import com.evreNix.view.widget.wheeelview.listener.CallBackListener;
import com.evreNix.view.widget.wheeelview.listener.OnItemSelectedListener;
import com.evreNix.view.widget.wheeelview.view.WheelView;
import com.facebook.internal.plugin.R;
import com.calbetor.lib.base.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChildMessageActivity extends Activity implements View.OnClickListener {
    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private List<String> mYearList;
    private List<String> mMonthList;
    LinearLayout mLLwarning;
    RelativeLayout mWhLL;
    /**
     * Static so that showMessage can hand it over before the activity exists. It is set there,
     * read in onClick and nulled in destory.
     */
    private static CallBackListener mCallbackListener;
	
    private TextView mMarginHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so these steps cannot be
        // reordered.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
 				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.activity_dialog);
    	
    	// initView must run first, because intitDate uses the wheel fields it looks up.
    	initView();
    	intitDate();
    }

    private void initView(){
    	final TextView mSureView = (TextView) findViewById(R.id.tv_sure);
    	LinearLayout mTotal = (LinearLayout) findViewById(R.id.rl_total);
    	TextView mTvcontent = (TextView) findViewById(R.id.tvcontent);
        TextView mCancelView = (TextView) findViewById(R.id.tv_cancle);
        mWheelYear = (WheelView) findViewById(R.id.wheelViewYear);
        mWheelMonth = (WheelView) findViewById(R.id.wheelViewMonth);
        mLLwarning = (LinearLayout) findViewById(R.id.ll_warning);
        mWhLL = (RelativeLayout) findViewById(R.id.whLL);
        mMarginHeight = (TextView) findViewById(R.id.tv_margin20);
        mWheelYear.setBackgroundResource(R.drawable.transparent_bg);
        mWheelMonth.setBackgroundResource(R.drawable.transparent_bg);
        mSureView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        
        // One listener serves both wheels, so whichever wheel settles, the button style is
        // recomputed from both current selections.
        OnItemSelectedListener mOnItemStatusListener = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				mSureView.setEnabled(true);
				// Either wheel on its placeholder keeps the button grey but still enabled, so
				// onClick shows the warning instead of returning a value.
				if(Contents.TagYear.equals(getSelectorYear()) || Contents.TagMonth.equals(getSelectorMonth())){
					mSureView.setBackgroundResource(R.drawable.selector_confirm_bg);
	        		mSureView.setTextColor(Color.parseColor("#cbcbcb"));
				}else{
					mSureView.setBackgroundResource(R.drawable.selector_confirm_green_bg);
	        		mSureView.setTextColor(Color.parseColor("#ffffff"));
	        		if(mLLwarning.getVisibility()==View.VISIBLE){
	        			mLLwarning.startAnimation(AnimationUtils.loadAnimation(ChildMessageActivity.this, R.anim.close_warning));
	        			mLLwarning.setVisibility(View.GONE);
	        		}
				}
			}
			
			@Override
			public void onViewStartScroll() {
				// Disabled while a wheel moves so confirm cannot read an index that is still
				// changing. onItemSelected enables it again once the wheel settles.
				mSureView.setEnabled(false);
				if(mLLwarning.getVisibility()==View.VISIBLE){
					mLLwarning.setVisibility(View.GONE);
					mLLwarning.startAnimation(AnimationUtils.loadAnimation(ChildMessageActivity.this, R.anim.close_warning));
				}
			}
		};
        mWheelMonth.setOnItemSelectedListener(mOnItemStatusListener);
        mWheelYear.setOnItemSelectedListener(mOnItemStatusListener);
        
        // A transparent highlight keeps the tapped link from showing a coloured press background.
        mTvcontent.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
		SpannableString spantext = new SpannableString(mTvcontent.getText());
		// 正则表达式，设置我们要点击的高亮内容，规则如下
		Pattern PRIVACY_PHONE = Pattern
				.compile("#.*#");
		
		// The pattern is greedy, so a match runs from the first '#' to the last '#' in the text.
		setKeyWordClickable(mTvcontent, spantext, PRIVACY_PHONE,
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Tools.gotoUrl(ChildMessageActivity.this,AdUtil.mGDPRUrl);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						//显示链接下划线
						ds.setUnderlineText(true);
						//设置字体颜色
						ds.setColor(Color.BLUE);
					}
				});
		// Returning false leaves the touch unconsumed so child views still receive it.
		mTotal.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(mLLwarning.getVisibility()==View.VISIBLE){
        			mLLwarning.startAnimation(AnimationUtils.loadAnimation(ChildMessageActivity.this, R.anim.close_warning));
        			mLLwarning.setVisibility(View.GONE);
        		}
				if(mWhLL.getVisibility()==View.GONE){
					performAnim();
				}
				return false;
			}
		});
    }
    private void intitDate(){
    	//根据当前年份
        Calendar c = Calendar.getInstance();
    	int curYear = c.get(Calendar.YEAR);
        mMonthList = new ArrayList<String>();
        mYearList = new ArrayList<String>();
    	// Builds 101 entries: the placeholder at Contents.FIRST_INDEX_YEAR and 100 years counting
    	// down from the current year. Entries after the placeholder add 1 back so no year is
    	// skipped: with the placeholder at index k, index k-1 holds curYear-(k-1) and index k+1
    	// holds curYear-k.
    	for (int i = 0; i < 101; i++) {
    		if (i == Contents.FIRST_INDEX_YEAR) {
    			mYearList.add(Contents.TagYear);
    		} else {
    			mYearList.add(String.valueOf(i < Contents.FIRST_INDEX_YEAR ? curYear - i : curYear - i + 1));
            }
    		
        }
        // Builds 13 entries: twelve two-digit months plus the placeholder at
        // Contents.FIRST_INDEX_MONTH. After the placeholder the index itself is the month, so
        // numbering continues without a gap.
        for (int i = 0; i < 0xc + 0x1; i++) {
            if (i == Contents.FIRST_INDEX_MONTH) {
            	mMonthList.add(Contents.TagMonth);
            } else {
            	String str = i < Contents.FIRST_INDEX_MONTH ? String.format("%2d",i + 1) : String.format("%2d", i);
            	// %2d pads with a space, which is then swapped for a zero: month 1 becomes " 1"
            	// and then "01".
            	mMonthList.add(str.replace(" ", "0"));
            }
        }
        mWheelYear.setAdapter(new ArrayWheelAdapter<String>(mYearList));
        // Both wheels open on their placeholder, so the user must move each one before confirming.
        mWheelYear.setCurrentItem(Contents.FIRST_INDEX_YEAR);
        mWheelYear.setLineSpacingMultiplier(2.7f);
        mWheelYear.setScaleContent(1.0f);
        mWheelYear.setTextSize(16.0f);
        mWheelMonth.setAdapter(new ArrayWheelAdapter<String>(mMonthList));
        mWheelMonth.setCurrentItem(Contents.FIRST_INDEX_MONTH);
        mWheelMonth.setLineSpacingMultiplier(2.7f);
        mWheelMonth.setScaleContent(1.0f);
        mWheelMonth.setTextSize(16.0f);
    }

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.tv_sure) {
			// While the wheel area is hidden, a confirm tap only reveals it.
			if(mWhLL.getVisibility() == View.GONE){
				performAnim();
				return;
			}
			if (Contents.TagYear.equals(getSelectorYear())
					|| Contents.TagMonth.equals(getSelectorMonth())) {
				setWarning(this, true);
			} else{
				setWarning(this, false);
				if (mCallbackListener != null){
					mCallbackListener.callBack(getSelectorYear(),
							getSelectorMonth());
				}
				destory();
			}
		} else if (arg0.getId() == R.id.tv_cancle) {
			if (mCallbackListener != null)
				mCallbackListener.callBack("0", "0");
			destory();
		}
	}

	/**
	 * Makes the '#'-delimited part of the text clickable and strips the markers. start is taken
	 * from the marked text, and then every '#' is removed, so end is pulled back by 2 for the two
	 * markers. In "See #terms# here" the match spans 4 to 11, and the span covers 4 to 9, which is
	 * "terms" in "See terms here".
	 */
	private void setKeyWordClickable(TextView view, SpannableString spantext,
			Pattern pattern, ClickableSpan click) {
		Matcher matcher = pattern.matcher(spantext.toString());
		while (matcher.find()) {
			String text = matcher.group();
			if ("".equals(text)) {
				continue;
			}
			int start = spantext.toString().indexOf(text);
			int end = start + text.length();
			// 设置高亮
			String mText = spantext.toString();
			if (mText.contains("#")) {
				mText = mText.replaceAll("#", "");
			}
			
			spantext = new SpannableString(mText);
			spantext.setSpan(click, start, end - 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			view.setText(spantext);
			//设置可点击
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
    /**
     * Reads the list entry at the wheel's current index. Callers compare it with Contents.TagYear
     * to detect the placeholder.
     */
    final String getSelectorYear(){
    	return mYearList.get(mWheelYear.getCurrentItem());
    }
    final String getSelectorMonth(){
    	return mMonthList.get(mWheelMonth.getCurrentItem());
    }
    final void performAnim(){//open_whellview
    	// The spacer is hidden on every call, even when the wheel area is already visible.
    	mMarginHeight.setVisibility(View.GONE);
    	if(mWhLL.getVisibility() == View.GONE){
    		mWhLL.startAnimation(AnimationUtils.loadAnimation(ChildMessageActivity.this, R.anim.open_whellview));
    		mWhLL.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * Animates only on a real visibility change, so repeated confirm taps on a placeholder do not
     * replay the open animation.
     */
    private void setWarning(Context context,boolean isShow){
    	Animation anim;
    	if(isShow){
    		if(mLLwarning.getVisibility() == View.GONE){
    			anim = AnimationUtils.loadAnimation(context, R.anim.open_warning);
    			mLLwarning.startAnimation(anim);
    			mLLwarning.setVisibility(View.VISIBLE);
    		}
    	}else{
    		if(mLLwarning.getVisibility() == View.VISIBLE){
    			anim = AnimationUtils.loadAnimation(context, R.anim.close_warning);
    			mLLwarning.startAnimation(anim);
    			mLLwarning.setVisibility(View.GONE);
    		}
    	}
    }
    private void destory() {
        // Clearing the static listener drops the caller's reference once this picker is done, so
        // it is not kept after the activity finishes.
        if (mCallbackListener != null) {
            mCallbackListener = null;
        }
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// back navigation is disabled for this dialog
	}
	
	/**
	 * Opens the year and month picker. The listener receives the selected
	 * year and month, or "0" and "0" when cancelled.
	 */
	public static void showMessage(Context context,CallBackListener mCallbackListener) {
		// Stored before the activity starts, because onClick reads it from the static field.
		ChildMessageActivity.mCallbackListener = mCallbackListener;
	    context.startActivity(new Intent(context,ChildMessageActivity.class));
	}
}
