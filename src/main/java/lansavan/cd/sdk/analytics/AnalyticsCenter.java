/*
 * Instance facade that sends each app event or user property to Facebook, Firebase and
 * ThinkingData through the static AnalyticsControl. initAnalytics waits for
 * AnalyticsControl.initWithActivity to call back. It then records the Firebase and Adjust ids, the
 * ThinkingData distinct id and the FCM token as user properties, and calls the caller's listener.
 * initFaceBookDeepLink pulls a buffer out of a deferred deep link; the buffer is sent to Unity at
 * once, or kept until it is read through getFbDeferredBuffer. ThinkingData time calibration is
 * accepted only once per instance.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.google.ana.FirebaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

public class AnalyticsCenter {
    /**
     * One shared empty Bundle, sent whenever an event's JSON string does not convert to a Bundle.
     */
    private Bundle mDefaultEmptyBundle;
    private NativeEvent mNativeEvent;
    /**
     * Zero means ThinkingData time has not been calibrated yet.
     */
    private long mTimeStamp;
    private String mFacebookDeferredReceiveBuffer;//暂存fd回调

    public AnalyticsCenter() {
        if (mDefaultEmptyBundle == null) {
            mDefaultEmptyBundle = new Bundle();
        }

        if (mNativeEvent == null) {
            mNativeEvent = new NativeEvent();
        }
    }

    /**
     * Returns null until a deep link or setFbDeferredBuffer fills the buffer. Returns "" after the
     * buffer has been delivered straight to Unity.
     */
    public String getFbDeferredBuffer() {
        return mFacebookDeferredReceiveBuffer;
    }

    public void setFbDeferredBuffer(@NonNull String mFacebookDeferredReceiveBuffer) {
        this.mFacebookDeferredReceiveBuffer = mFacebookDeferredReceiveBuffer;
    }

    public static void init(Application application, boolean debug) {
        AnalyticsControl.init(application, debug);
    }

    /**
     * The listener is called once the ad-id callback has run. It does not wait for the FCM token,
     * which arrives later. If initWithActivity throws synchronously, the catch block still calls
     * the listener with "", so the caller is never left waiting.
     */
    public void initAnalytics(final Application application, final OnCallBackListener listener) {
        try {
            AnalyticsControl.initWithActivity(application, value -> {
                sendPreEvent();
                String distinctId = AnalyticsControl.getUserDistinctId(application);
                //将distinct_id 存入attribute
                if (!TextUtils.isEmpty(distinctId)) {
                    LogCenter.eTest("tga distinct_id :" + distinctId);
                    // Type 0 is a plain set. In AnalyticsControl it also writes the same property
                    // to Firebase.
                    SendProperty("u_tga_distinctid", distinctId, 0);
                }

                // The token request is asynchronous. Its result is stored only if it succeeds and
                // is non-empty, which can be after the listener below has already fired.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            LogCenter.eTest("Fetching FCM registration token failed");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        LogCenter.eTest("FcmToken: " + token);
                        if (!TextUtils.isEmpty(token)) {
                            SendProperty("u_firebase_regis_token", token, 0);
                        }
                    }
                });
                if (listener != null) {
                    listener.onCallBack("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onCallBack("");
            }
        }
    }

    //初始化完成后立即调用，初化前无意义
    private void sendPreEvent() {
        //将firbase instance id存入attribute
        FirebaseHelper.setListener(new OnCallBackListener() {
            @Override
            public void onCallBack(String value) {
                if (!TextUtils.isEmpty(value)) {
                    SendProperty("faid", value, 0);
                    LogCenter.eTest("faid: " + value);
                }
            }
        });
        //将adjustId存入attribute
        CGAdjustHelper.getInstance().requestAdjustId(new CGAdjustHelper.RequestADIDCallback() {
            @Override
            public void onRequestADID(String adid) {
                if (!TextUtils.isEmpty(adid)) {
                    SendProperty("ajid", adid, 0);
                    LogCenter.eTest("ajid: " + adid);
                }
            }
        });
    }

    public static void sendLaunchChart(String eventName) {
        AnalyticsControl.sendLaunchChart(eventName);
    }

    /**
     * Example: a link ending in event_id=abc123_color_4 gives commands[1] = "abc123_color_4" and
     * the buffer "abc123". Launch type 4 is set whenever the part after event_id= is non-empty,
     * even if that part starts with "_color" and gives an empty buffer.
     */
    public void initFaceBookDeepLink(final Activity activity) {
        AnalyticsControl.requestDeepLink(activity, new OnCallBackListener() {
            @Override
            public void onCallBack(String value) {
                LogCenter.eTest("deferredDeeplink value: " + value);
                if (TextUtils.isEmpty(value)) {
                    return;
                }

                try {
                    String[] commands = value.split("event_id=");
                    if (commands != null && commands.length > 1 && (!TextUtils.isEmpty(commands[1]))) {
                        SDKManager.getInstance().getIntentcenter().setLaunchType(4);
                        LogCenter.eTest("host value: " + commands[1]);//xxxxxxxxxxxxxx_color_4
                        String[] params = commands[1].split("_color"); //提取buffer

                        if (params != null && params.length > 0 && (!TextUtils.isEmpty(params[0]))) {
                            mFacebookDeferredReceiveBuffer = params[0]; //提取buffer
                            LogCenter.eTest("buffer = " + mFacebookDeferredReceiveBuffer + ", " + SDKManager.UnityInitFlag);
                            // When Unity is ready, the buffer goes out through send2Unity and is
                            // cleared to "". Otherwise it stays here for a later
                            // getFbDeferredBuffer.
                            if (SDKManager.UnityInitFlag) {
                                SDKManager.getInstance().send2Unity("DeferredDeepLinkCallBack", mFacebookDeferredReceiveBuffer);// 直接回传
                                mFacebookDeferredReceiveBuffer = "";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void SendAnalyticsEvent(String key, String value) {
        SendAnalyticsEventForTask(key, value);
    }

    public void SendProperty(String key, String value, int type) {
        SendPropertyForTask(key, value, type);
    }

    /**
     * The activity argument is not used; only the event name is forwarded.
     */
    public void SendLaunchEvent(Activity activity, String value) {
        SendLaunchEventForTask(value);
    }

    public void SendNativeEvent(Activity activity) {
        if (mNativeEvent != null) {
            String content = mNativeEvent.getEnemyInstallEventContent(activity);
            if (!TextUtils.isEmpty(content)) {
                SendProperty("u_preference_list", content, 0);
            }
        }
    }

    /**
     * value is a JSON string. Facebook and Firebase get it as a Bundle, and ThinkingData gets the
     * raw string. Firebase receives the name with an "_fba" suffix added in AnalyticsControl.
     */
    public void SendAnalyticsEventForTask(String key, String value) {
        //带参数事件
        Bundle bundle = Tools.jsonString2Bundle(value);

        if (bundle == null) {
            bundle = mDefaultEmptyBundle;
        }
        // 将事件按照facebook,firebase,thinkdata分别上报
        AnalyticsControl.sendFacebookEvent(key, bundle);
        AnalyticsControl.sendFirebaseEvent(key, bundle);
        AnalyticsControl.sendThinkingDataEventByJson(key, value);//直传json
        LogCenter.eTest("AllAnalytics", String.format("key = %s, value = %s", key, value));
    }

    public void Send2TGA(String key, String value) {
        AnalyticsControl.sendThinkingDataEventByJson(key, value);//直传json
    }

    /**
     * For type 1, Integer.valueOf throws NumberFormatException on text such as "1.5". That
     * exception is not caught here and reaches the caller. Any type other than 0, 1 or 2 only
     * logs.
     */
    public void SendPropertyForTask(String key, String value, int type) {
        //设置用户属性: 0 设置, 1 累加, 2 一次性设置
        switch (type) {
            case 0:
                AnalyticsControl.setUserProperty(key, value);
                break;
            case 1:
                Integer integer = Integer.valueOf(value);
                AnalyticsControl.setAddedProperty(key, integer);
                break;
            case 2:
                AnalyticsControl.setOnceProperty(key, value);
                break;
            default:
                break;
        }
        LogCenter.eTest("ThinkingAnalytics setProperty", String.format("key = %s, value = %s", key, value));
    }

    /**
     * The launch event of the other form, plus activity_str as a step of the launch chart.
     */
    public void SendLaunchEvent(String value, String debug, String activity_str) {
        SendLaunchEventForTask(value);
        sendLaunchChart(activity_str);
    }

    /**
     * Both events are sent without parameters. Firebase gets value + "_fba" as the event name.
     */
    public void SendLaunchEventForTask(String value) {
        AnalyticsControl.sendFirebaseEvent(value, null);
        AnalyticsControl.sendFacebookEvent(value, null);
    }

    public static void sendFirebaseStandardEvent(String key, Bundle bundle) {
        AnalyticsControl.sendFirebaseStandardEvent(key, bundle);
    }

    //thinking data客戶端重新校準時間
    public void setTGATimeStamp(long timestamp) {
        // 时间校准只进行一次，不允许重复
        if (mTimeStamp != 0) {
            return;
        }

        // A zero timestamp is ignored and leaves mTimeStamp at 0, so a later non-zero call can
        // still calibrate. Once one non-zero value is stored, every later call returns early.
        if (timestamp != 0) {
            mTimeStamp = timestamp;
            ThinkingAnalyticsSDK.calibrateTime(timestamp);
        }
    }

    public static String getDeepLink() {
        return AnalyticsControl.getDeepLink();
    }

    public static String getUserDistinctId(Context context) {
        return AnalyticsControl.getUserDistinctId(context);
    }

    public void onDestroy() {
        AnalyticsControl.onDestroy();
    }

    public void onPause() {
        AnalyticsControl.onPause();
    }

    public void onResume() {
        AnalyticsControl.onResume();
    }
}
