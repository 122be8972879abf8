/*
 * Reads the marketing section of the SDK config and turns each name in its "adapters" array into a
 * helper class found by reflection. Each helper is initialized with its own config object, and the
 * ones that succeed are kept in a map. Every lifecycle, user, network and event callback the
 * module receives is then passed to each stored helper, so nothing is forwarded until initialize
 * has filled the map. The module is one eagerly created object reached through getInstance.
 */
package com.caltanix.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.reportdata.CGReportDataToChannel;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGMarketing extends BaseModule {
    private static final String LOG_TAG = "CGMarketing";
    /**
     * Formats to "7.1.2.2.0", which is logged once when initialize starts.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.1.2.2", 0);
    private static final CGMarketing instance = new CGMarketing();
    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", CGMarketing.class.getSimpleName());
    /**
     * Keys are the lower-cased adapter names, and values are never null because only non-null
     * helpers are put. Since this is a HashMap, the order in which helpers receive a forwarded
     * call is not fixed.
     */
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    private CGMarketing() {
    }

    public static CGMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject cgMarketingConfigObj) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());
        // init inner plugin
        String customReportString = cgMarketingConfigObj.optString("custom_report");
        // A missing "custom_report" key gives optString's empty string, which is still handed to
        // setConfig.
        CGReportDataToChannel.getInstance().setConfig(customReportString);

        // Unlike the per-adapter lookups, a missing or non-array "adapters" key throws out of
        // initialize here, before moduleInitialized is set.
        JSONArray adapterList = cgMarketingConfigObj.getJSONArray("adapters");
        JSONObject adapterConfigObj;
        for (int i = 0; i < adapterList.length(); ++i) {
            // Each adapter is tried on its own, so a missing config object, an unknown class or a
            // failing helper initialize is logged and skipped while later adapters still load.
            try {
                String adapterName = adapterList.getString(i).toLowerCase(Locale.getDefault());
                // The survey adapter is the only one that takes no config object of its own; it
                // gets an empty one.
                if ("survey".equals(adapterName)) {
                    adapterConfigObj = new JSONObject();
                } else {
                    // Every other adapter needs an object under its lower-cased name, so
                    // "Survey_X" in the list reads the "survey_x" key. getJSONObject throws if
                    // that key is absent.
                    adapterConfigObj = cgMarketingConfigObj.getJSONObject(adapterName);
                }
                BaseMarketingHelper marketingHelper = getHelper(adapterName);
                if (marketingHelper != null) {
                    marketingHelper.initialize(adapterConfigObj);
                    // A name listed twice is initialized twice, and the later put replaces the
                    // earlier entry.
                    marketingHelpers.put(adapterName, marketingHelper);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Marketing Module initialize failed：" + e.getMessage()).build());
            }
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Enabled helpers: " + marketingHelpers.keySet()).build());
        // Set even when every adapter failed, in which case all forwarding calls do nothing.
        moduleInitialized = true;
    }

    /**
     * Resolves the helper class by naming convention and returns its static getInstance().
     * Example: "adjust" maps to com.caltanix.sdk.marketing.adjust.CGAdjustHelper.
     */
    private BaseMarketingHelper getHelper(String adapterList) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String tempAdapterList = adapterList.toLowerCase(Locale.getDefault());
        String helperClassPath;
        // Names without an underscore keep their package and capitalize only the first letter, so
        // "survey" becomes com.caltanix.sdk.marketing.survey.CGSurveyHelper. An empty name throws
        // StringIndexOutOfBoundsException at charAt(0), which the caller's per-adapter catch
        // absorbs.
        if (!tempAdapterList.contains("_")) {
            helperClassPath = String.format(
                    "com.caltanix.sdk.marketing.%s.CG%c%sHelper",
                    tempAdapterList,
                    Character.toUpperCase(tempAdapterList.charAt(0)),
                    tempAdapterList.substring(1));
        } else {
            // adapter names with underscores map to a lower-cased camel-case package and a camel-case class name
            Object[] formatArgs = new Object[]{
                    toCamelCase(tempAdapterList).toLowerCase(),
                    toCamelCase(tempAdapterList)
            };
            // For example, "vip_mall" gives package "vipmall" and class CGVipMallHelper.
            helperClassPath = String.format("com.caltanix.sdk.marketing.%s.CG%sHelper", formatArgs);
        }
        // If getInstance returns null, the caller skips the adapter. An object that is not a
        // BaseMarketingHelper fails the cast with ClassCastException, which is also caught per
        // adapter.
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(helperClassPath, "getInstance", null);
    }

    /**
     * Splits on underscores, drops empty pieces and joins the rest with each first letter
     * upper-cased and the remainder lower-cased. So "__ab_CD" becomes "AbCd", and "___" or ""
     * becomes "".
     */
    public static String toCamelCase(String text) {
        StringBuilder camelCaseString = new StringBuilder();
        String[] words = text.split("_");
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }

            camelCaseString.append(Character.toUpperCase(word.charAt(0)));
            camelCaseString.append(word.substring(1).toLowerCase());

        }
        return camelCaseString.toString();
    }

    @Override
    public void onTraceData(String traceEvent, JSONObject param, int traceFlag) {
        // Same fan-out as every forwarding method below: each stored helper receives the call with
        // the arguments unchanged.
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onTraceData(traceEvent, param, traceFlag);
        }
    }

    @Override
    public void onSessionStart() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onSessionStart();
        }
    }

    @Override
    public void onSesseionEnd() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onSesseionEnd();
        }
    }

    @Override
    public void onStart() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onStart();
        }
    }

    @Override
    public void onStop() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onStop();
        }
    }

    @Override
    public void onPause() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onDestroy();
        }
    }

    @Override
    public void onUserLogin(String cgUid) {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onUserLogin(cgUid);
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onUserLogout() {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onUserLogout();
        }
    }

    @Override
    public void onNewUser(String cgUid) {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onNewUser(cgUid);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent installReferrerReceiverIntent) {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onInstallReferrerReceiver(context, installReferrerReceiverIntent);
        }
    }

    @Override
    public void netWorkConnection(boolean connect) {
        // Logged on every change before forwarding, even when no helper is stored.
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("network_change:onNetWorkConnect-market").build());
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).netWorkConnection(connect);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String marketingHelper : marketingHelpers.keySet()) {
            marketingHelpers.get(marketingHelper).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logCommonEvent(String key, Map<String, String> logData) {
        for (String adjustHelperName : marketingHelpers.keySet()) {
            BaseMarketingHelper baseMarketingHelper = marketingHelpers.get(adjustHelperName);
            // Guards the lookup; the other forwarding methods rely on the map holding no null
            // values.
            if (null != baseMarketingHelper) {
                baseMarketingHelper.logCommonEvent(key, logData);
            }
        }
    }
}
