/*
 * Resolves a localized string bundle for one model and language in two network steps.
 * requestResourceMd5 fetches config.json for the model and the runtime environment and reads its
 * "resource" field, a digest that becomes part of the bundle path. requestResource then returns a
 * row cached in CGDBInstance for that model, digest and language code; if there is none, it
 * downloads the bundle, parses it with Gson into the caller's class, stores it and returns it.
 * Network errors and parse failures reach the callback as null. A null config response or an empty
 * "resource" field ends the chain with no callback at all.
 */
package com.caltanix.sdk.utils.language;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.language.model.BaseLanguageModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

import org.json.JSONObject;

public class LanguageResourceDownloadUtils {

    private static final String LOG_TAG = "LanguageUtils";

    /**
     * Get resource entity of specified language.
     */
    private static String getResourceEndpoint(String languageCode, String model, String fileMd5) {
        // For example, base B, model "m", environment "prod", digest "d1" and code "en" give
        // B/m/prod/d1/android/en/language_code.json; the language code is a directory, and the
        // file name is literal.
        return String.format("%s/%s/%s/%s/android/%s/language_code.json", RuntimeConstantsUtils.getResourceUrl(), model, RuntimeConstantsUtils.getEnvironment(), fileMd5, languageCode);
    }

    /**
     * Get md5 storage key.
     */
    private static String getResourceMd5Key(String model) {
        // For example, model "smarthelp" yields cgsdk_language_resource_md5_smarthelp.
        return "cgsdk_language_resource_md5_"+model;
    }

    public static <T extends BaseLanguageModel> void requestResourceMd5(final String languageCode, final String model, final Class<T> clazz, final LanguageCallback<T> callback) {
        // With a null callback, nothing is requested at all.
        if(null == callback) return;

        // The per-model config location, such as B/m/prod/config.json, uses the same base and
        // environment as the bundle URL.
        String resourceUrl = String.format("%s/%s/%s/config.json", RuntimeConstantsUtils.getResourceUrl(), model, RuntimeConstantsUtils.getEnvironment());

        HashMap<String, String> params = new HashMap<>();
        params.put("service_name", "cdn_request");

        final NetworkExtendedParameters networkExtendedParameters = new NetworkExtendedParameters();
        networkExtendedParameters.moduleName = CGBaseLogBean.TOOLS_MODULE;
        CGJsonRequest fileMd5Md5JsonRequest = new CGJsonRequest(Request.Method.GET, resourceUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "response is " + response);
                if(null == response) {
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "response is null");
                    return;
                }

                // optString returns an empty string for a missing key, which the isEmpty check
                // treats as no bundle to fetch.
                String resource = response.optString("resource");
                if (!TextUtils.isEmpty(resource)){
                    requestResource(languageCode, model, resource, clazz, callback);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGBaseLogBean.TOOLS_MODULE, LOG_TAG).logLevel(CGLog.LogLevel.d).logs("Download BaseLanguageModel error:" + error.getMessage()).build());
                callback.callback(null);
            }
        });

        fileMd5Md5JsonRequest.setNetworkExtendedParameters(networkExtendedParameters);
        // Volley timeout of 2500 ms with up to 2 retries; a multiplier of 1 doubles the timeout on
        // each retry, so attempts time out at 2500, 5000 and 10000 ms.
        fileMd5Md5JsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1f));
        NetworkUtils.add(fileMd5Md5JsonRequest);
    }

    private static <T extends BaseLanguageModel> void requestResource(final String languageCode, final String model, final String fileMd5, final Class<T> clazz, final LanguageCallback<T> callback) {
        if(null == callback) return;
        //get resource from local if exists.
        BaseLanguageModel baseLanguageModel = CGDBInstance.getInstance().getModel(model, fileMd5, languageCode, clazz);
        // A cache hit skips the network entirely; because the digest is part of the lookup, a new
        // digest in config.json forces a fresh download.
        if (baseLanguageModel != null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGBaseLogBean.TOOLS_MODULE, LOG_TAG).logLevel(CGLog.LogLevel.d).logs("Get BaseLanguageModel from DB success").build());
            callback.callback((T) baseLanguageModel);
            return;
        }

        //get resource from cloud if not exists.
        String resourceUrl = getResourceEndpoint(languageCode, model, fileMd5);

        Request<String> request = new CGStringRequest(Request.Method.GET,resourceUrl,"", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (null == response) return;
                LogUtil.terminal(new CGNormalReportLog.Builder(CGBaseLogBean.TOOLS_MODULE, LOG_TAG).logLevel(CGLog.LogLevel.d).logs("Download BaseLanguageModel success").build());
                Gson gson = new Gson();
                T smarthelpLanguageModel;
                try {
                    // Gson maps JSON keys onto the field names of clazz; JsonSyntaxException is a
                    // subtype of JsonParseException, so malformed text lands in the catch.
                    smarthelpLanguageModel = gson.fromJson(response, clazz);
                } catch (JsonParseException e) {
                    smarthelpLanguageModel = null;
                }
                if (null == smarthelpLanguageModel) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(CGBaseLogBean.TOOLS_MODULE, LOG_TAG).logLevel(CGLog.LogLevel.d).logs("Parse BaseLanguageModel error").build());
                    callback.callback(null);
                    return;
                }
                // Stamps the lookup keys onto the parsed object, so the stored row carries the
                // same model, digest and language code used for the cache lookup above.
                smarthelpLanguageModel.setLanguageCode(languageCode);
                smarthelpLanguageModel.setModel(model);
                smarthelpLanguageModel.setLanguageMd5(fileMd5);
                //save to local.
                CGDBInstance.getInstance().setOrUpdateModel(smarthelpLanguageModel, clazz);
                callback.callback(smarthelpLanguageModel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGBaseLogBean.TOOLS_MODULE, LOG_TAG).logLevel(CGLog.LogLevel.d).logs("Download BaseLanguageModel error:" + error.getMessage()).build());
                callback.callback(null);
            }
        });

        // Same policy shape as the config request, but starting at 5000 ms, so attempts time out
        // at 5000, 10000 and 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1f));
        NetworkUtils.addRequestWithRetryPolicy(request);
    }

    /**
     * Receives the resolved model, or null after a network error or an unparseable bundle.
     */
    public interface LanguageCallback<T extends BaseLanguageModel> {
        void callback(T baseLanguageModel);
    }

}
