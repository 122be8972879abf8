/*
 * Shows the panel for linking the signed-in account to more login types. The constructor looks up
 * fixed views through the current activity's resources, routes the switch-account and
 * bind-by-email controls to other windows through WindowManager, and then calls reload. reload
 * empties both button containers, writes the session's fpid into its label and decides whether
 * switch-account is shown. setButtonsVisibility then works out which types still need a button and
 * fills either the container of full-width text buttons or the container of icons. Each created
 * control stores its lowercase type name as its tag, which serves both to skip duplicates and to
 * decide what a click does.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BindAccountWindow extends BaseWindow {

    /**
     * Receives full-width text buttons when fewer than three types need binding.
     */
    private LinearLayout mLargeLy;
    /**
     * Receives icon-only buttons when three or more types need binding.
     */
    private LinearLayout mSmallLy;
    private ImageButton switchAccountButton;
    private TextView fpidText;
    private TextView bindEmailClickable;

    public BindAccountWindow() {
        super(WindowId.BindAccount, "dd__account_bind");
        Activity act = ContextUtils.getCurrentActivity();

        // Ids are resolved by name at runtime through ResourceUtils against the current activity.
        mLargeLy = this.view.findViewById(ResourceUtils.getId(act, "dd__account_bind_large_ly"));
        mSmallLy = this.view.findViewById(ResourceUtils.getId(act, "dd__account_bind_small_ly"));

        switchAccountButton = view.findViewById(ResourceUtils.getId(act, "fp__account_switch_account_button"));
        fpidText = view.findViewById(ResourceUtils.getId(act, "fp__account_fpid"));
        bindEmailClickable = view.findViewById(ResourceUtils.getId(act, "fp__account_bind_email_clickable"));

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // Runs only after every view field is assigned and both listeners are attached, since
        // reload and setButtonsVisibility read those fields.
        reload();

    }
    @Override
    public void reload() {
        // Emptying both containers first keeps repeated reloads from stacking buttons; isInLayout
        // only guards against duplicates within a single pass.
        mLargeLy.removeAllViews();
        mSmallLy.removeAllViews();

        CGLoginSession sessionBean = CGAccount.getInstance().getSession();

        String str1 = CGSdk.getStringBean().fp__account_usercenter_your_fpid;
        // The fpid is wrapped in braces and put in place of every "{}" in the template, so fpid
        // 12345 turns "ID {}" into "ID {12345}".
        String str2 = String.format(Locale.getDefault(), "{%s}", sessionBean.getFpid());
        fpidText.setText(str1.replace("{}", str2));

        // Switch-account is hidden while the user center window is already on the window stack,
        // and shown otherwise.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }
        setButtonsVisibility();
    }

    private void setButtonsVisibility() {

        Activity act =ContextUtils.getCurrentActivity();

        CGAccountType currentType = CGAccount.getInstance().getSession().getAccountType();

        List<String> typeList = CGSdk.getSocialTypeList();
        List<String> needBtTypeList = new ArrayList<>();
        List<String> social = CGSdk.getSocialBindList();
        // A type gets a button only if it differs from the session's current type, maps to a
        // non-empty social type, and that social type is absent from the bound list; when the
        // bound list is null nothing is added, so no buttons are built.
        for (String key : typeList) {
            CGAccountType type = CGAccountType.fromString(key);
            String socialType = CGAccountType.fromAccountType(type);
            if (!currentType.equals(type)) {
                //添加时，增加一个判空
                if (social != null && !TextUtils.isEmpty(socialType)) {
                    if(!social.contains(socialType)) {
                        needBtTypeList.add(key);
                    }
                }
            }
        }
        // An "email" entry in the bound list always hides the email link. Otherwise the link shows
        // only when CGAccount allows email and the session is not already an email account.
        if (social != null && social.contains("email")) {
            bindEmailClickable.setVisibility(View.GONE);
        } else if (CGAccount.getInstance().showEmail && !currentType.equals(CGAccountType.Email)) {
            bindEmailClickable.setVisibility(View.VISIBLE);
        } else {
            bindEmailClickable.setVisibility(View.GONE);
        }

        // Example: three pending types go into mSmallLy as icons, while two go into mLargeLy as
        // text buttons; with none, mLargeLy is shown but stays empty.
        if (needBtTypeList.size() >= 3) {
            mLargeLy.setVisibility(View.GONE);
            mSmallLy.setVisibility(View.VISIBLE);
            for (String slv : needBtTypeList) {
                CGAccountType type = CGAccountType.fromString(slv);
                addSmallBt(act, type);
            }
        } else if(needBtTypeList.size() < 3) {
            mLargeLy.setVisibility(View.VISIBLE);
            mSmallLy.setVisibility(View.GONE);
            for (String slv : needBtTypeList) {
                CGAccountType type = CGAccountType.fromString(slv);
                addLargeBt(act, type);
            }
        }
    }

    private void addLargeBt(Activity act, CGAccountType type) {
        // A null type is skipped. The lowercase enum name then drives the logo lookup, the label
        // choice and the tag.
        if (type == null) return;
        final String cType = type.name().toLowerCase(Locale.getDefault());
        // A type already present in this container is not added a second time.
        if (isInLayout(cType, mLargeLy)) return;
        final Button lBt = new Button(act);
        String aliasName = String.format(Locale.getDefault(),"dd__account_%s_sm_logo", cType);
        Drawable dx = act.getResources().getDrawable(ResourceUtils.getDrawableId(act, aliasName));
        // Compound drawables need explicit bounds, so the logo is given a fixed 60 by 60 pixel box
        // to the left of the text.
        dx.setBounds(0, 0, 60, 60);
        lBt.setCompoundDrawables(dx, null, null, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                act.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(act, "fp__account_user_center_button_height")));

        int m = act.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(act, "dd__account_main_button_margin_top"));
        params.setMargins(0, m, 0, m);
        lBt.setLayoutParams(params);

        // Every type gets the same background drawable, whatever cType is.
        int bId = ResourceUtils.getDrawableId(act, "dd__account_google_lg_bt");
        lBt.setBackgroundResource(bId);
        int p = act.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(act, "dd__account_main_button_padding"));
        lBt.setPadding(p, 0, p, 0);

        // The Facebook label is the fallback for any type not listed below; googlepgs reuses the
        // Google label with "Google" replaced by "Play Game".
        String btText = CGSdk.getStringBean().dd__account_bind_facebook;
        switch (cType) {
            case "google":
                btText = CGSdk.getStringBean().dd__account_bind_google;
                break;
            case "twitter":
                btText = CGSdk.getStringBean().dd__account_bind_twitter;
                break;
            case "facebook":
                btText = CGSdk.getStringBean().dd__account_bind_facebook;
                break;
            case "huawei":
                btText = CGSdk.getStringBean().dd__account_bind_huawei;
                break;
            case "mobile":
                btText = CGSdk.getStringBean().dd__account_bind_mobile;
                break;
            case "naver":
                btText = CGSdk.getStringBean().dd__account_bind_naver;
                break;
            case "googlepgs":
                btText = CGSdk.getStringBean().dd__account_bind_google.replace("Google", "Play Game");
                break;
        }
        lBt.setText(btText);

        lBt.setTag(cType);
        lBt.setTextColor(act.getResources().getColor(ResourceUtils.getColorId(act, "dd__black")));
        lBt.setTypeface(Typeface.DEFAULT_BOLD);
        // The click reads the type back from the tag: Mobile opens the mobile bind window, and
        // every other type starts binding through CGAccount.
        lBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountType type = CGAccountType.fromString(lBt.getTag().toString());
                if (CGAccountType.Mobile.equals(type)) {
                    WindowManager.getInstance().showWindow(WindowId.BindAccountWithMobile);
                } else {
                    CGAccount.getInstance().bind(type);
                }
            }
        });
        mLargeLy.addView(lBt);
    }

    /**
     * Scans the container's children in order, comparing each tag with s, and stops at the first
     * match; an empty container gives false.
     */
    private boolean isInLayout(String s, ViewGroup lv) {
        int i = 0;
        int c = lv.getChildCount();
        boolean exist = false;
        while (i < c) {
            View v = lv.getChildAt(i);
            if (s.equals(v.getTag().toString())) {
                exist = true;
                break;
            }
            i ++;
        }
        return exist;
    }

    private void addSmallBt(Activity act, CGAccountType type) {
        if (type == null) return;
        final String cType = type.name().toLowerCase(Locale.getDefault());
        if (isInLayout(cType, mSmallLy)) return;
        final ImageView iv = new ImageView(act);
        String aliasName = String.format(Locale.getDefault(), "dd__account_%s_sm_logo", cType);
        int resId = ResourceUtils.getDrawableId(act, aliasName);
        iv.setImageResource(resId);

        // Fixed 90 by 90 pixel icon size, with the margin dimension applied only on the left and
        // right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 90);
        int m = act.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(act, "dd__account_main_button_margin_top"));
        params.setMargins(m, 0, m, 0);
        iv.setLayoutParams(params);

        int p = act.getResources().getDimensionPixelSize(
                ResourceUtils.getDimenId(act, "dd__account_main_small_buttons_button_padding"));
        iv.setPadding(p, p, p, p);

        iv.setTag(cType);
        // Same dispatch as the large buttons, with the type taken from this icon's tag.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountType type = CGAccountType.fromString(iv.getTag().toString());
                if (CGAccountType.Mobile.equals(type)) {
                    WindowManager.getInstance().showWindow(WindowId.BindAccountWithMobile);
                } else {
                    CGAccount.getInstance().bind(type);
                }
            }
        });
        mSmallLy.addView(iv);
    }
}
