/*
 * Gates access to device and advertising identifiers by a minor-privacy policy read from config
 * and local storage. When enabled, initialize loads the blocked-type list from config and the
 * stored age and parental-authorization values, then registers this instance with
 * CGSPrivacyDataManager. Each identifier getter passes its type key to isAllowed and returns an
 * empty string when the type is blocked. setAgeTag and setParentsAuthorized change only the
 * in-memory values that isAllowed reads, so they affect later getter calls.
 */
package com.caltanix.sdk.compliancesuite.minorprivacy;

import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.compliancesuite.BaseComplianceSuiteHelper;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.suiteproxy.MinorPrivacy;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGMinorprivacyHelper extends BaseComplianceSuiteHelper implements MinorPrivacy {
    private static final String TAG = "CGMinorPrivacyHelper";

    /**
     * 儿童隐私配置开关
     */
    private static final String ENABLE_KEY = "enable";


    /**
     * 儿童隐私隐藏鉴权类型
     */
    private static final String PRIVACY_DATA_LIST_KEY = "privacy_data_list";


    /**
     * All four fields feed isAllowed; the defaults (disabled, age tag 0, authorized 1) let every
     * type through until initialize or the setters change them.
     */
    private boolean enable = false;
    private List<String> privacyDataList = null;
    private int ageTag = 0;
    private int parentsAuthorized = 1;

    private CGMinorprivacyHelper() {
    }

    private static class SingletonHolder {
        private final static CGMinorprivacyHelper INSTANCE = new CGMinorprivacyHelper();
    }

    public static CGMinorprivacyHelper getInstance() {
        return CGMinorprivacyHelper.SingletonHolder.INSTANCE;
    }


    /**
     * Cached identifiers are filled on the first allowed call that finds them empty, so an empty
     * or null lookup result is retried on the next call.
     */
    private String adjustId;
    private String googlePlayAdId;

    /**
     * Type keys compared against entries of privacy_data_list; the config must use these exact
     * strings to block a type.
     */
    private static final String ANDROID_ID = "android_id";
    private static final String OS_VERSION = "os_version";
    private static final String DEVICE = "device";
    private static final String CARRIER = "carrier";
    private static final String ADID = "adid";
    private static final String GAID = "gaid";
    private static final String FAID = "faid";
    private static final String PUSH_TOKEN = "push_token";
    private static final String USER_AGENT = "user_agent";


    @Override
    public String getAndroidID() {
        return isAllowed(ANDROID_ID) ? DeviceUtils.getAndroidId(ContextConstantUtils.getActiveContext()) : "";
    }

    @Override
    public String getOsVersion() {
        return isAllowed(OS_VERSION) ? DeviceUtils.getOsVersion() : "";
    }

    @Override
    public String getDeviceName() {
        return isAllowed(DEVICE) ? DeviceUtils.getDeviceName() : "";
    }

    @Override
    public String getCarrier() {
        return isAllowed(CARRIER) ? SystemUtil.getCarryName() : "";
    }

    @Override
    public String getUserAgent() {
        return isAllowed(USER_AGENT) ? SystemUtil.getWebAgent() : "";
    }

    @Override
    public String getAdjustId() {
        if (isAllowed(ADID)) {
            if (TextUtils.isEmpty(adjustId)) {
                // Reads the stored adjust id with a null default, so this getter can return null
                // when the type is allowed but nothing was stored.
                adjustId = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "FP_MARKETING_ADJUST_ID", null);
            }
            return adjustId;
        }
        return "";
    }

    @Override
    public String getGoogleAdId() {
        if (isAllowed(GAID)) {
            if (TextUtils.isEmpty(googlePlayAdId)) {
                // Fetched reflectively from the BI module's instance method and cast to String; it
                // is reused once it is non-empty.
                Object rst= ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi", "getGooglePlayAdId", null);
                googlePlayAdId = (String) rst;
            }
            return googlePlayAdId;
        }
        return "";
    }

    @Override
    public String getFAID() {
        if (isAllowed(FAID)) {
            // Unlike the cached ids, this is read fresh from the shared key-value store on each
            // allowed call.
            return (String) ContextConstantUtils.getNormalKV("cg_faid");
        }
        return "";
    }

    @Override
    public String getPushToken() {
        if (isAllowed(PUSH_TOKEN)) {
            return (String) ContextConstantUtils.getNormalKV("CGSDK_push_token");
        }
        return "";
    }

    @Override
    public void setAgeTag(int ageTag) {
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "compliancesuite")
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("%s.setAgeTag start ageTag:%s", TAG,ageTag))
                .build());
        this.ageTag = ageTag;
    }

    @Override
    public void setParentsAuthorized(int parentsAuthorized) {
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "compliancesuite")
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("%s.setParentsAuthorized start parentsAuthorized:%s", TAG,parentsAuthorized))
                .build());
        this.parentsAuthorized = parentsAuthorized;
    }

    @Override
    public int getAgeTag() {
        return ageTag;
    }

    @Override
    public int getParentsAuthorized() {
        return parentsAuthorized;
    }

    @Override
    public List<String> getPrivacyDataList() {
        return privacyDataList;
    }

    @Override
    public void initialize(JSONObject configJsonObj) throws Exception {
        // A null config leaves all earlier state unchanged, including the enable flag.
        if(configJsonObj==null){
            return;
        }
        enable = configJsonObj.optBoolean(ENABLE_KEY);
        // When disabled, nothing else is loaded and this helper is not registered with
        // CGSPrivacyDataManager.
        if (enable) {
            JSONArray privacyDataJsonArray = configJsonObj.optJSONArray(PRIVACY_DATA_LIST_KEY);
            if (privacyDataJsonArray != null) {
                // The list is replaced only when the array is present; otherwise the earlier list,
                // or null, stays.
                privacyDataList = new ArrayList<>();
                for (int i = 0; i < privacyDataJsonArray.length(); i++) {
                    privacyDataList.add(privacyDataJsonArray.getString(i));
                }
            }
            // Stored values override the in-memory ones and default to 0 and 1, so a fresh install
            // counts as not a child and as authorized.
            ageTag = LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), "CGSDK_age_tag", 0);
            parentsAuthorized = LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), "CGSDK_parents_authorized", 1);

            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "compliancesuite")
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("%s.initialize start ageTag:%s,parentsAuthorized:%s", TAG,ageTag,parentsAuthorized))
                    .build());
            //设置到SuiteProxy
            CGSPrivacyDataManager.getInstance().setMinorPrivacy(this);
        }
    }

    /**
     * 判断敏感信息可以使用
     */
    private boolean isAllowed(String type) {
        // A type is blocked only when the policy is enabled, the age tag is 1, authorization is
        // not 1 and the list contains the type. Example: enabled, ageTag 1, parentsAuthorized 0
        // and list [gaid] make getGoogleAdId return "" while getOsVersion returns the real value.
        if (!enable) { //服务端关闭儿童隐私配置功能
            return true;
        }
        if (ageTag != 1) {//非儿童
            return true;
        }
        if (parentsAuthorized == 1) {//已经授权
            return true;
        }
        if (privacyDataList == null) {//服务端没有配置不允许鉴权的敏感信息，兜底返回允许
            return true;
        }
        return !privacyDataList.contains(type);
    }
}
