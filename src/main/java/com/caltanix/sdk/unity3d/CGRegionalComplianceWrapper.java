/*
 * Connects the regional age-compliance helper to a Unity callback. setDelegate stores the
 * callback, getAgeComplianceInfo asks the helper for the result, and the shared
 * complianceInfoCallback turns success or failure into a JSON message. UnitSendMessage passes that
 * message straight to onCommonResult on the calling thread. setTestAgeComplianceInfo parses JSON
 * strings into a result and an error and hands both to the helper.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.compliancesuite.regionalcompliance.CGGlobalAgeComplianceResult;
import com.caltanix.sdk.compliancesuite.regionalcompliance.CGRegionalcomplianceHelper;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public class CGRegionalComplianceWrapper implements Proguard {

    private static String LOG_TAG = "CGRegionalComplianceWrapper";
    private static CGSDKUnityCallBack callBack;

    public static void UnitSendMessage(String result) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(Locale.getDefault(),LOG_TAG+".unity UnitSendMessage:%s ,currentThread:%s", result, Thread.currentThread().getName()));
        // There is no thread hop here, so the callback runs on whatever thread the helper reports
        // on; a null callback silently drops the message.
        if (null != callBack) {
            callBack.onCommonResult(result);
        }
    }

    public static void setDelegate(CGSDKUnityCallBack unityCallBack){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity setDelegate unityCallBack:%s", unityCallBack != null ? "non-null" : "null"));
        callBack = unityCallBack;
    }

    public static void getAgeComplianceInfo(String json) {
        // The json argument is not read; every request uses the same static callback object.
        CGRegionalcomplianceHelper.getInstance().getAgeComplianceInfo(complianceInfoCallback);
    }

    public static void setTestAgeComplianceInfo(String successJson,String errorJson) {
        CGGlobalAgeComplianceResult result = null;
        // An empty string and the literal text "null" both count as absent and leave result null.
        if (!TextUtils.isEmpty(successJson) && !"null".equals(successJson)) {
            Gson gson = new Gson();
            result = gson.fromJson(successJson, CGGlobalAgeComplianceResult.class);
        }
        CGError error = null;
        if (!TextUtils.isEmpty(errorJson) && !"null".equals(errorJson)) {
            JsonObject json = JsonParser.parseString(errorJson).getAsJsonObject();
            // Only errorCode is read from the error JSON, and the message is left empty; for
            // example, {"errorCode":3} yields an error with code 3. A missing errorCode field
            // makes get return null, and getAsInt then throws.
            error = CGError.createUnKnowError(json.get("errorCode").getAsInt(), "");
        }
        CGRegionalcomplianceHelper.getInstance().setTestAgeComplianceInfo(result, error);
    }

    /**
     * Public and static, so one instance serves every request. A failure carries its error under
     * the error field and a success carries its result under the message field, each left out when
     * null.
     */
    public static CGRegionalcomplianceHelper.GetAgeComplianceInfoCallback complianceInfoCallback = new CGRegionalcomplianceHelper.GetAgeComplianceInfoCallback() {
        @Override
        public void onGetAgeComplianceInfoFailed(CGError error) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"OnGetAgeComplianceInfoFailed");
            if(error!=null){
                jsonObject.addProperty(CGWrapperUtils.ERROR,error.toJsonString());
            }
            UnitSendMessage(jsonObject.toString());
        }

        @Override
        public void onGetAgeComplianceInfoSuccess(CGGlobalAgeComplianceResult result) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"OnGetAgeComplianceInfoSuccess");
            if(result!=null){
                jsonObject.addProperty(CGWrapperUtils.MESSAGE,result.toJsonString());
            }
            UnitSendMessage(jsonObject.toString());
        }
    };
}
