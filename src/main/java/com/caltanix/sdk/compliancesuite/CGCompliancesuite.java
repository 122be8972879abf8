/*
 * Loads and initializes compliance helpers named in a JSON config, and keeps them in a per-name
 * map on a single shared instance. initialize reads the "adapters" array. For each name it fetches
 * that name's own config object, resolves a helper class from the name through getHelper, calls
 * the helper's initialize and then records it. Each adapter is handled in its own try block, so
 * one bad entry is logged and skipped while the rest still load.
 */
package com.caltanix.sdk.compliancesuite;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 合规管理初始化
 */
public class CGCompliancesuite extends BaseModule {

    private final static String LOG_TAG = "CGCompliancesuite";

    private static final String MINOR_PRIVACY_KEY = "minor_privacy";

    /**
     * Filled only by initialize; a helper whose initialize throws is never added.
     */
    private Map<String, BaseComplianceSuiteHelper> suiteHelperMap = new HashMap<>();

    private CGCompliancesuite() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures it is built only once.
     */
    private static class SingletonHolder {
        private final static CGCompliancesuite INSTANCE = new CGCompliancesuite();
    }

    public static CGCompliancesuite getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void initialize(JSONObject configJsonObj) throws Exception {
        JSONArray adaptersArray = configJsonObj.optJSONArray("adapters");
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "compliancesuite")
                .logLevel(CGLog.LogLevel.d)
                .logs(LOG_TAG+".initialize start adapters:" + adaptersArray)
                .build());

        if (adaptersArray != null) {
            // Cleared only when an adapters array exists; a config without one leaves earlier
            // helpers in place.
            suiteHelperMap.clear();
            for (int i = 0; i < adaptersArray.length(); i++) {
                try {
                    String adapterName = adaptersArray.getString(i);
                    // getJSONObject throws if the name has no object entry, and the catch below
                    // turns that into a logged skip.
                    JSONObject adapterJsonObj = configJsonObj.getJSONObject(adapterName);
                    BaseComplianceSuiteHelper helper = getHelper(adapterName);
                    if (helper != null) {
                        helper.initialize(adapterJsonObj);
                        suiteHelperMap.put(adapterName, helper);
                    }
                } catch (Exception e) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "compliancesuite")
                            .logLevel(CGLog.LogLevel.e)
                            .logs(LOG_TAG+".initialize initialize helper error:"+e.getMessage())
                            .build());
                }
            }
        }

    }

    private BaseComplianceSuiteHelper getHelper(String moduleNameRaw) {
        String moduleName = moduleNameRaw.replace("_", "").toLowerCase(Locale.getDefault());
        String formatClassName = "com.caltanix.sdk.compliancesuite.%s.CG%c%sHelper";
        // Example: "minor_privacy" gives
        // com.caltanix.sdk.compliancesuite.minorprivacy.CGMinorprivacyHelper. An empty name
        // throws at charAt(0), which initialize catches per adapter.
        String className = String.format(formatClassName, moduleName, Character.toUpperCase(moduleName.charAt(0)), moduleName.substring(1));
        return (BaseComplianceSuiteHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }
}
