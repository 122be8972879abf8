/*
 * Holds the user's age in a static field that is loaded from and saved to the "Policy" preferences
 * under "cy". personalAds uses that age. showPolicyDialog asks for the age only when
 * AdUtil.mJudgeGDPR is set and no age is stored. The chosen age comes back through
 * AgeCallBackListener to userAgreed, which saves it and runs the saved callback.
 */
package com.custom.policy;

import android.app.Activity;
import android.content.Context;

import com.evreNix.listener.OnCallbackListener;
import com.evreNix.utils.AdUtil;
import com.evreNix.view.widget.wheeelview.ChildMessageSimpleDialog;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * 隐私策略
 */
@SuppressWarnings({"rawtypes", "unused"})
public class Policy {

    private static OnCallbackListener mCallback;
    static int mUserAge;

    public static void init(Context context) {
        if(context == null) {
            return;
        }
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context, "Policy");
        mUserAge = spu.get("cy", 0);
    }


    // An age of zero means none is stored and counts as personalized; otherwise the age must
    // exceed AdUtil.mGDPRAge, e.g. with a limit of 16, 18 passes and 2 fails.
    public static boolean personalAds() {
        return mUserAge == 0 || (mUserAge > AdUtil.mGDPRAge);
    }

    public static void showPolicyDialog(Activity act, OnCallbackListener callback) {
        if(AdUtil.mJudgeGDPR && (mUserAge == 0)) {
            mCallback = callback;
            AgeCallBackListener listener = new AgeCallBackListener(act);

            try {
                ChildMessageSimpleDialog.showMessage(act, listener);
            } catch (Exception e) {
                callback.onCallback();
            }
        } else {
            callback.onCallback();
        }

    }


    static void userAgreed(Context context, int age) {
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context, "Policy");
        spu.put("cy", age).apply();

        if (mCallback != null) {
            mCallback.onCallback();
        }
    }

    // Stores 18 or 2, so personalAds then turns on AdUtil.mGDPRAge; unlike userAgreed, it does not
    // run the saved callback.
    public static void setUserAge(Activity context, boolean adult) {
        if(context == null) {
            return;
        }

        if (adult) {
            mUserAge = 18;
        } else {
            mUserAge = 2;
        }
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context, "Policy");
        spu.put("cy", mUserAge).apply();
    }

}
