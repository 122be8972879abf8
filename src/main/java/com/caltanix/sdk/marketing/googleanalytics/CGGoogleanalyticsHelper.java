/*
 * Bridges the SDK's marketing layer to Firebase Analytics through one eagerly created shared
 * helper. Startup code calls inited, which checks a stored on/off flag and, unless it is off, runs
 * initialize to obtain the FirebaseAnalytics instance, record module readiness and save the app
 * instance id in the background. Later calls such as onTraceData, traceEvent, setUserPropertis,
 * onUserLogin and setConsentByInvoke all share the one mFirebaseAnalytics field. While that field
 * is still null they do nothing beyond logging, so they only reach Firebase after initialize has
 * run. Event payloads pass from JSON through jsonToBundle before being logged to Firebase, and
 * diagnostics go to the terminal via traceRum.
 */
package com.caltanix.sdk.marketing.googleanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleanalyticsHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = CGGoogleanalyticsHelper.class.getSimpleName();
    /**
     * Formats to "7.1.2.2.0" and is only reported in the startup log of initialize.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s",
            "7.1.2.2", 0);
    /**
     * Eager singleton returned by getInstance, so every caller that uses it sees the same Firebase
     * instance and readiness flag.
     */
    private static final CGGoogleanalyticsHelper instance = new CGGoogleanalyticsHelper();
    /**
     * Preference key for the persisted enable flag. initialize writes it when given an "enable"
     * entry, and inited reads it with a default of true, so a device that never stored it is
     * treated as enabled.
     */
    public static final String KEY_ANALYTICS_ENABLE = "KEY_ANALYTICS_ENABLE";
    /**
     * Used only for the failure reports emitted when setUserPropertis or traceEvent run before
     * Firebase is available.
     */
    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    /**
     * 可使用google 统计api方法
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Requires a non-null initParams. A missing "enable" entry leaves the stored flag untouched,
     * while a value that getBoolean cannot read as a boolean throws out of this method before
     * Firebase is touched. The flag saved here only takes effect on a later inited call, because
     * this method goes on to start Firebase regardless of its value.
     */
    @Override
    public void initialize(JSONObject initParams) throws Exception {
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                .logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s",
                        LOG_TAG, SUB_MODULE_VERSION))
                .build());

        if (initParams.has("enable")) {
            boolean enable = initParams.getBoolean("enable");
            LocalStorageUtils.save(ContextConstantUtils.getCurrentContext(), KEY_ANALYTICS_ENABLE, enable);
        }

        /*
         * 获取FirebaseAnalytics实例
         * */
        if (mFirebaseAnalytics == null) {
            // Fetched only once, so repeated initialize calls reuse the existing instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ContextConstantUtils.getCurrentContext());
        }

        // Inherited readiness flag reported by isModuleInitialized. It becomes true as soon as the
        // instance exists, without waiting for the app instance id.
        moduleInitialized = mFirebaseAnalytics != null;


        if (mFirebaseAnalytics != null) {
            // Completes asynchronously, so "cg_faid" may still be unset when initialize returns. A
            // failed task or an empty id stores nothing and leaves any earlier value in place.
            mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String appInstanceId = task.getResult();
                        if (!TextUtils.isEmpty(appInstanceId)) {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Scaffold-faid:" + appInstanceId);
                            //保存faid值
                            ContextConstantUtils.setNormalKV("cg_faid",
                                    TextUtils.isEmpty(appInstanceId) ? "" : appInstanceId);
                        } else {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "FirebaseAnalytics appInstanceId: null");
                        }
                    }
                }
            });
        }

        // Logged at error level whether or not Firebase is available, carrying the readiness
        // result.
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                .logLevel(CGLog.LogLevel.e).logs("google analytics opened:" + (moduleInitialized))
                .build());
    }

    /**
     * Reads the flag through the given context, but initialize saves settings and obtains Firebase
     * through ContextConstantUtils' current context, which is the one Firebase actually uses.
     */
    public void inited(Context appContext) {
        try {
            // Only an explicitly stored false stops startup. If reading the flag throws, the error
            // is logged and startup still goes ahead.
            boolean isOnOff = LocalStorageUtils.retrieveBoolean(appContext, KEY_ANALYTICS_ENABLE, true);
            if (!isOnOff) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                        .logLevel(CGLog.LogLevel.d).logs("google analytics close").build());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                    .logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }

        // 通知SDK调起第三方SDK init事件
        try {
            // An empty object has no "enable" key, so the stored flag is kept. Any exception from
            // initialize is logged here rather than passed on to the caller.
            this.initialize(new JSONObject());
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                    .logLevel(CGLog.LogLevel.d).logs("google analytics opened")
                    .build());

        } catch (Exception e) {
            e.printStackTrace();
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                    .logLevel(CGLog.LogLevel.e).logs(e.getMessage())
                    .build());
        }
    }

    /**
     * Forwards an event only when the caller targets every channel with -1 or sets bit 0x20. For
     * example, 0x21 & 0x20 = 0x20 is forwarded, while 0x01 & 0x20 = 0 is dropped. Because -1 has
     * every bit set, it would also pass the bit test.
     */
    @Override
    public void onTraceData(String eventName, JSONObject eventData, final int whichDataChannel) {
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                .logLevel(CGLog.LogLevel.d).logs(String.format(
                      "[century game] google analytics onTraceData whichDataChannel:%d, " +
                              "whichDataChannel & CGDataChannelType.ADJUST:%d",
                        whichDataChannel,(whichDataChannel & 0x20)))
                .build());
        // -1 means all channels
        if (whichDataChannel == -1) {
            traceEvent(eventName, eventData);
        } else if ((whichDataChannel & 0x20) != 0) {
            traceEvent(eventName, eventData);
        }
    }

    /**
     * Ignored without a log before initialize has produced a Firebase instance, and the id is not
     * kept for later.
     */
    @Override
    public void onUserLogin(String centuryId) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserId(centuryId);
    }

    @Override
    public boolean isModuleInitialized() {
        return this.moduleInitialized;
    }

    public static CGGoogleanalyticsHelper getInstance() {
        return instance;
    }

    /**
     * Sends each key as a user property, with its value turned into text by String.valueOf; for
     * example, 12 becomes "12" and a nested object becomes its JSON text. A JSONException on one
     * key is printed and the loop moves on to the next key.
     */
    public void setUserPropertis(JSONObject properties) {
        if (mFirebaseAnalytics == null) {
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("setUserPropertis")
                    .eTag("marketing-call-init")
                    .eventParams(properties!=null?properties.toString():null)
                    .logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null")
                    .build());
            return;
        }

        if (properties == null) {
            return;
        }

        Iterator<String> it = properties.keys();
        while (it.hasNext()) {

            try {
                String key = it.next();
                mFirebaseAnalytics.setUserProperty(key, String.valueOf(properties.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both the null and non-null property cases send the event. They differ only in the log line,
     * since jsonToBundle turns null into an empty Bundle.
     */
    public void traceEvent(String event, JSONObject properties) {
        if (mFirebaseAnalytics == null) {
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("traceEvent")
                    .eTag("marketing-call-init")
                    .eventParams(event)
                    .logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null")
                    .build());
            return;
        }

        Bundle bundle = jsonToBundle(properties);
        if(properties==null){
            //属性为空的情况
            mFirebaseAnalytics.logEvent(event, bundle);
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                    .logLevel(CGLog.LogLevel.d).logs(String.format(
                            "google analytics trace data eventname:%s , eventParams:null",event))
                    .build());
            return;
        }

        // Keys whose values jsonToBundle could not map are simply absent from the logged event.
        mFirebaseAnalytics.logEvent(event, bundle);
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                .logLevel(CGLog.LogLevel.d).logs(String.format(
                        "google analytics trace data eventname:%s , eventParams:%s",event,bundle.toString()))
                .build());
    }

    /**
     * Copies only values held as String, Long, Integer, Boolean, Float or Double, using the
     * matching typed put. Anything else, such as a nested JSONObject, a JSONArray or
     * JSONObject.NULL, is skipped without a log. Null input gives an empty Bundle, never null.
     */
    public Bundle jsonToBundle(JSONObject properties) {
        Bundle bundle = new Bundle();
        if (properties==null) {
            return bundle;
        }

        Iterator<String> it = properties.keys();
        while (it.hasNext()) {
            try {
                String key = it.next();
                Object value = properties.get(key);
                // The value types are disjoint, so each value matches at most one branch. For
                // example, {"lvl":5,"tag":"a","arr":[1]}, with lvl held as Integer, yields an int
                // lvl and a String tag, while arr is dropped.
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bundle;
    }

    /**
     * Null reports are ignored, and everything else goes straight to the terminal logger.
     */
    @Override
    public void traceRum(CGNormalReportLog normalReportLog) {
        if (normalReportLog != null) {
            LogUtil.terminal(normalReportLog);
        }
    }

    /**
     * 设置用户授权信息给FIREBASE
     */
    public void setConsentByInvoke(boolean adStorage, boolean adUserData, boolean adPersonalization, boolean analyticsStorage) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("[CG-CMP-FUNC] call [setConsentByInvoke] firebase setConsent adStorage(%b) adUserData(%b) adPersonalization(%b) analyticsStorage(%b)", adStorage, adUserData, adPersonalization, analyticsStorage));
        if (mFirebaseAnalytics != null) {
            // All four consent types are set on every call, with true mapping to GRANTED and false
            // to DENIED; for example, (true,false,false,true) grants ad and analytics storage and
            // denies ad user data and personalization. When Firebase is not yet available, the
            // choice is only logged and is not stored for a later call.
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new HashMap<>(4);
            consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adStorage ?
                    FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, adUserData ?
                    FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, adPersonalization ?
                    FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStorage ?
                    FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            mFirebaseAnalytics.setConsent(consent);
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-CMP-FUNC] call setConsentByInvoke finish.");
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[CG-CMP-FUNC] call setConsentByInvoke. mFirebaseAnalytics==null");
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE)
                    .logLevel(CGLog.LogLevel.e).logs("[CG-CMP-FUNC] call setConsentByInvoke. mFirebaseAnalytics==null")
                    .build());
        }
    }


}
