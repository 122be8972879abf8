/*
 * Receives the value picked in the age dialog, parses it into Policy's stored age, and always
 * calls Policy.userAgreed; if the value is not a number, the previous age is kept.
 */
package com.custom.policy;

import android.app.Activity;

import com.evreNix.view.widget.wheeelview.listener.CallBackListener;

/**
 * 用户同意使用条约的回调
 */
final class AgeCallBackListener extends CallBackListener {
    final Activity activity;

    AgeCallBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void callBack(String item, String code) {
        try {
            Policy.mUserAge = Integer.parseInt(item);
        } catch (Exception e) {
        }
        Policy.userAgreed(activity, Policy.mUserAge);
    }

}
