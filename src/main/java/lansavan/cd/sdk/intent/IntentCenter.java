package lansavan.cd.sdk.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import lansavan.cd.sdk.AppConst;
import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.push.PushConst;

/**
 * Reads how the game was opened from the launch intent: normally, from a local push, from a
 * Firebase notification, or from a link (a Facebook app link or another, e.g. an ad's, deep link).
 * What arrives before Unity is ready is buffered for SDKManager.GameInitFinish.
 */
public class IntentCenter {
    /**
     * Launch types returned by GetEnterType; 4 (Facebook deferred deep link) is set by
     * AnalyticsCenter.
     */
    public static final int LAUNCH_NORMAL = 0;
    public static final int LAUNCH_LOCAL_PUSH = 1;
    public static final int LAUNCH_FIREBASE_NOTIFICATION = 2;
    public static final int LAUNCH_DEEP_LINK = 3;

    private int mLaunchType = LAUNCH_NORMAL;
    private String mLaunchArgs = "";
    private String mDeepLink = "";
    private String mFbDetailInfo = "";
    /**
     * Extras of the last intent read; null when that intent had none.
     */
    private Bundle mLaunchBundle;
    /**
     * These buffers hold links for SDKManager.GameInitFinish and are cleared when a link goes
     * straight to Unity.
     */
    private String mFbReceiveBuffer = "";
    private String mAdsReceiveBuffer = "";
    private String mFirebaseNotificationBuffer = "";

    /**
     * isInit is true for the launch intent (read from InitGameSDK) and false for a new intent
     * reaching a running game, whose link is handed to Unity at once when Unity is ready.
     */
    public void getIntentInfo(Activity activity, boolean isInit) {
        // Checked in order: an FCM link wins over a local push, then a Facebook app link, then any
        // data URI. Only the first match is used.
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        mLaunchBundle = extras;

        String fcmLink = intent.getStringExtra(AppConst.kFCMDeeplinkKey);
        String pushFrom = intent.getStringExtra(PushConst.PUSH_FROM_KEY);
        Bundle appLinkData = extras != null ? extras.getBundle("al_applink_data") : null;
        Uri data = intent.getData();

        if (!TextUtils.isEmpty(fcmLink)) {
            setLaunch(LAUNCH_FIREBASE_NOTIFICATION, fcmLink);
            // This buffer is kept even after a direct send.
            mFirebaseNotificationBuffer = fcmLink;
            sendIfReady(isInit, "TurnFromFirebaseNotification", fcmLink);
        } else if (!TextUtils.isEmpty(pushFrom)) {
            // A local push only sets the launch type and args; nothing is sent to Unity.
            setLaunch(LAUNCH_LOCAL_PUSH, pushFrom);
        } else if (appLinkData != null) {
            // A Facebook app link: the target URL is the link, the whole payload its detail.
            String target = appLinkData.getString("target_url", data != null ? data.toString() : "");
            mDeepLink = target;
            JSONObject detail = new JSONObject();
            for (String key : appLinkData.keySet()) {
                try {
                    // Every value is stored as text, so a nested bundle becomes its toString form.
                    detail.put(key, String.valueOf(appLinkData.get(key)));
                } catch (Exception ignore) {
                }
            }
            mFbDetailInfo = detail.toString();
            setLaunch(LAUNCH_DEEP_LINK, target);
            mFbReceiveBuffer = target;
            // Cleared after a direct send so GameInitFinish does not deliver the link a second
            // time.
            if (sendIfReady(isInit, "TurnFromFbCallBack", target)) {
                mFbReceiveBuffer = "";
            }
        } else if (data != null) {
            mDeepLink = data.toString();
            setLaunch(LAUNCH_DEEP_LINK, mDeepLink);
            mAdsReceiveBuffer = mDeepLink;
            // Same as above: cleared so the link is not delivered twice.
            if (sendIfReady(isInit, "TurnFromAdsCallBack", mDeepLink)) {
                mAdsReceiveBuffer = "";
            }
        }
    }

    private void setLaunch(int type, String args) {
        mLaunchType = type;
        mLaunchArgs = args;
    }

    /**
     * Sends only for a new intent once Unity is ready; the launch intent is always left to the
     * buffers.
     */
    private boolean sendIfReady(boolean isInit, String func, String arg) {
        if (!isInit && SDKManager.UnityInitFlag) {
            SDKManager.getInstance().send2Unity(func, arg);
            return true;
        }
        return false;
    }

    public String getStringDataFromLaunchBundle(String key) {
        if (mLaunchBundle == null || TextUtils.isEmpty(key)) {
            return "";
        }
        // Any extra type is turned to text; an int extra of 5 gives "5".
        Object value = mLaunchBundle.get(key);
        return value != null ? value.toString() : "";
    }

    public int getLaunchType() {
        return mLaunchType;
    }

    public void setLaunchType(int launchType) {
        mLaunchType = launchType;
    }

    public String getLaunchArgs() {
        return mLaunchArgs;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public String getFbDetailInfo() {
        return mFbDetailInfo;
    }

    public String getFbReceiveBuffer() {
        return mFbReceiveBuffer;
    }

    public void setFbReceiveBuffer(String buffer) {
        mFbReceiveBuffer = buffer;
    }

    public String getAdsReceiveBuffer() {
        return mAdsReceiveBuffer;
    }

    public void setAdsReceiveBuffer(String buffer) {
        mAdsReceiveBuffer = buffer;
    }

    public String getFirebaseNotificationBuffer() {
        return mFirebaseNotificationBuffer;
    }
}
