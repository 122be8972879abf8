/*
 * Keeps the web app bundles shown in WebViews up to date: it decides which index.html to load and
 * runs the online update, from the version query to the zip install. Path lookup prefers an
 * unpacked copy under the app's files directory, at the version saved in local storage under a
 * per-app key. It falls back to the copy in assets when no version is saved or that copy's
 * index.html is gone. An update starts from the assets config.json version or the saved version,
 * asks the server for its version, then downloads and unzips the new bundle on a background thread
 * when the first characters match. Only after that does it save the new version, so the next
 * lookup picks it up. One shared instance holds the fpcs web config, a map of looked-up versions
 * and per-app download flags; results reach the caller through a callback whose null error means
 * success.
 */
package com.caltanix.sdk.webresource;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.internal.download.FileDownLoad;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.FileUtil;
import com.caltanix.sdk.utils.LibIOUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.ZipUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 逻辑具体实现类
 */
class CGWRPeresenter {

    /**
     * Logs are tagged with the manager class's simple name, not this class's name.
     */
    private final static String LOG_TAG = CGWebResourceManager.class.getSimpleName();

    /***
     * android_asset web资源路径
     */
    private static final String WEB_DEFAULT_INDEX_PATH = "file:///android_asset/%s/dist/index.html";
    /**
     * Filled with the files directory, app name and version. For example, app "shop" at "1.2.0"
     * gives <filesDir>/WebResource/shop/1.2.0/dist/index.html, the same layout that downloadZip
     * unpacks into.
     */
    private static final String WEB_CURRENT_INDEX_PATH = "%s/WebResource/%s/%s/dist/index.html";
    /**
     * Local storage key for each app's installed version, e.g. "web_shop_current_version". It is
     * written only after a successful unzip and wiped when its index.html is missing.
     */
    public static final String WEB_DEFAULT_CURRENT_TAG = "web_%s_current_version";

    // 错误code
    public static final int CGERROR_FAIL_NOT_RETRY = 1361;
    /**
     * 1362 marks failures worth retrying: network errors, a null, failed or incomplete response,
     * and download failures. 1361 marks those that are not: update turned off, version family or
     * app name mismatch, empty name, and unzip or response-handling exceptions.
     */
    public static final int CGERROR_FAIL_RETRY = 1362;
    private static final String WEB_APP_NAME = "web_app_name";
    private static final String ONLINE_UPDATE = "online_update";
    private static final String WEB_RESOURCE = "web_resource";
    private static final String SDK_WEB_VERSION = "sdk_web_version";
    private static final String WEB_CONFIG = "web_config";


    /****
     *  单例
     */

    private static class CGInnerPeresenterHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance() call, and class
         * initialization makes that thread-safe.
         */
        private static final CGWRPeresenter INSTANCE = new CGWRPeresenter();
    }

    public static CGWRPeresenter getInstance() {
        return CGInnerPeresenterHolder.INSTANCE;
    }


    /**
     * fpcs config 的web配置
     */
    private JSONObject mWebConfig = null;
    /**
     * 本地资源 版本信息
     * key appname,value version
     */
    private ConcurrentHashMap<String, String> loadVersion = null;

    /**
     * 下载中标记 key appname,value boolean
     */
    private ConcurrentHashMap<String, Boolean> IsDownLoadingHM = null;


    /**
     * 构造
     */
    private CGWRPeresenter() {
        try {
            JSONObject fpcsConfig = ContextConstantUtils.getFpcsToolsConfig();
            if (fpcsConfig != null && fpcsConfig.has(WEB_CONFIG)) {
                // Only the web_config section is kept; requestWebVersionInfo later reads its
                // web_resource entries.
                mWebConfig = fpcsConfig.getJSONObject(WEB_CONFIG);
            }

            this.loadVersion = new ConcurrentHashMap<>(5);
            // Download flags are written from background threads in downloadZip while checks run
            // on the caller's thread, which is why a concurrent map is used.
            this.IsDownLoadingHM = new ConcurrentHashMap<>(5);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.terminal(new CGNormalReportLog
                    .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("CGInnerPeresenter")
                    .logs("CGInnerPeresenter Construction error：" + e.getMessage()).build());
        }
    }

    /**
     * 获取web包index.html路径
     * appName为空时返回null,否则返回本地路径或默认路径
     *
     * @param webAppName appName
     */
    protected String getWebResourcePathWithWebAppName(@NonNull String webAppName) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "getWebResourcePathWithWebAppName");
        // An empty name gives null, unlike the failure paths below, which fall back to the assets
        // path.
        if (TextUtils.isEmpty(webAppName)) {
            LogUtil.terminal(new CGNormalReportLog
                    .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("getWebResourcePathWithWebAppName")
                    .logs("[error] appName is null or empty string!")
                    .build());
            return null;
        }

        //1.default web config path
        final String defaultPath = String.format(WEB_DEFAULT_INDEX_PATH, webAppName);
        try {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "getWebResourcePathWithWebAppName defaultPath:" + defaultPath);

            Context activeContext = ContextConstantUtils.getActiveContext();
            //2.current web config path
            String currentHtmlPath = createWebResourcePath(webAppName);

            String currentTag = String.format(WEB_DEFAULT_CURRENT_TAG, webAppName);
            // This is the same stored value that createWebResourcePath used to build
            // currentHtmlPath.
            String currentversion = LocalStorageUtils.retrieve(activeContext, currentTag, "");
            // A non-empty path means some version is stored; whether its files exist is checked
            // only below.
            if (!TextUtils.isEmpty(currentHtmlPath)) {
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("getWebResourcePathWithWebAppName")
                        .logs("currentHtmlPath :" + currentHtmlPath)
                        .build());

                // Caches the stored version so downloadZip can fall back to it when storage has no
                // entry.
                this.loadVersion.put(webAppName, currentversion);
                // A stored version whose index.html is gone is removed from both the cache and
                // storage, so later lookups and update checks start from the assets version again.
                if (!hasFile(currentHtmlPath)) {
                    this.loadVersion.remove(webAppName);
                    LocalStorageUtils.wipe(activeContext, currentTag);
                    currentHtmlPath = null;
                    LogUtil.terminal(new CGNormalReportLog
                            .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("getWebResourcePathWithWebAppName")
                            .logs(String.format("[error] %s currentversion(%s) not has index.html,clear version storage.",
                                    webAppName, currentversion))
                            .build());
                }
                return currentHtmlPath == null ? defaultPath : currentHtmlPath;

            } else {
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("getWebResourcePathWithWebAppName")
                        .logs(String.format("[error] %s use default path(%s).", webAppName, defaultPath))
                        .build());
                // No stored version, so the bundle shipped in assets under
                // <appName>/dist/index.html is served.
                return defaultPath;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "getWebResourcePathWithWebAppName return null");
        // Reached only when something above threw; the assets path is still returned rather than
        // null.
        return defaultPath;
    }

    /***
     * 对外提供的webview更新接口
     * @param fileName app name
     * @param callback 更新后回调
     */
    void updateWebResourceWithWebAppName(@NonNull String fileName, @NonNull CGWebResourceManager.CGSWebResourceOnlineUpdateCallback callback) {
        // Results are delivered only through the callback, so a missing one throws at once.
        if (callback == null) {
            throw new RuntimeException("updateWebResourceWithWebAppName callback is null!");
        }
        if (!TextUtils.isEmpty(fileName)) {
            // The base version starts as the sdk_version from the assets config.json, or null if
            // it can't be read. The stored installed version replaces it when one exists: assets
            // "1.0.0" with stored "1.3.1" sends "1.3.1".
            String originalVersion = getDefaultWebVersion(ContextConstantUtils.getActiveContext(), fileName);
            String currentTag = String.format(WEB_DEFAULT_CURRENT_TAG, fileName);
            String currentversion = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), currentTag, "");
            if (!TextUtils.isEmpty(currentversion)) {
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("updateWebResourceWithWebAppName")
                        .logs(String.format("currentAppNameVersion:%s", currentversion))
                        .build());
                originalVersion = currentversion;
            }
            requestWebVersionInfo(fileName, originalVersion, callback);
        } else {
            LogUtil.terminal(new CGNormalReportLog
                    .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("updateWebResourceWithWebAppName")
                    .logs("[error] appname is null.")
                    .build());

            // An empty name is reported as non-retryable, and the given name is passed back
            // unchanged.
            callback.OnWebResourceResult(fileName, CGError.createUnKnowError(CGERROR_FAIL_NOT_RETRY,
                    "[error] appname is null."));

        }
    }

    /**
     * 拼接web资源目录，有已保存的版本就返回本地index.html路径，否则返回null
     */
    String createWebResourcePath(@NonNull String webAppName) {
        String currentHtmlPath = null;
        try {
            Context activeContext = ContextConstantUtils.getActiveContext();
            String currentTag = String.format(WEB_DEFAULT_CURRENT_TAG, webAppName);
            String currentVersion = LocalStorageUtils.retrieve(activeContext, currentTag, "");
            // An empty stored version means nothing is installed, so null tells the caller to use
            // the assets copy; the file on disk is not checked here.
            if (!TextUtils.isEmpty(currentVersion)) {
                currentHtmlPath = String.format(WEB_CURRENT_INDEX_PATH, activeContext.getFilesDir(), webAppName, currentVersion);
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("getWebResourcePathWithWebAppName")
                        .logs("currentHtmlPath :" + currentHtmlPath)
                        .build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentHtmlPath;
    }

    /**
     * 向服务器请求本地wap web版本信息
     *
     * @param webAppName     webAppName
     * @param webSdkVersion  webSdkVersion
     * @param callback       CGSWebResourceOnlineUpdateCallback
     */
    private void requestWebVersionInfo(@NonNull final String webAppName, @NonNull final String webSdkVersion,
                                       @NonNull final CGWebResourceManager.CGSWebResourceOnlineUpdateCallback callback) {

        final String gameId = ContextConstantUtils.getGameId();

        // Updates stay allowed unless this app's web_resource entry sets online_update to false. A
        // missing entry, or a flag that is missing or can't be read, leaves canUpdate true because
        // the exception is swallowed.
        boolean canUpdate = true;
        //check config appname version websdkversion
        if (mWebConfig != null && mWebConfig.has(WEB_RESOURCE)) {
            try {
                JSONObject web_resource = mWebConfig.getJSONObject(WEB_RESOURCE);
                if (web_resource.has(webAppName)) {
                    JSONObject appNameObj = web_resource.getJSONObject(webAppName);
                    if (appNameObj != null) {
                        canUpdate = appNameObj.getBoolean(ONLINE_UPDATE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This check runs only when the fpcs config has a web_resource section.
            if (!canUpdate) {
                CGError error = CGError.createUnKnowError(CGERROR_FAIL_NOT_RETRY, "[error] fpcs config :canUpdate false .");
                callback.OnWebResourceResult(webAppName, error);
                return;
            }
        }
        // The value sent as web_environment comes from the matching ddcommon entry's env_info. It
        // stays "production" when there is no entry, no env_info key, or the config fails to
        // parse.
        String environment = "production";
        try {
            String ddcommonConfigStr = ContextConstantUtils.getDdcommonWebConfig();
            JSONObject webAppDDcommonConfig = getWebAppDDcommonConfig(webAppName, ddcommonConfigStr);
            if (webAppDDcommonConfig != null) {
                if (webAppDDcommonConfig.has("env_info")) {
                    environment = webAppDDcommonConfig.optString("env_info", RuntimeConstantsUtils.getEnvironment());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The endpoint follows the runtime environment, not the per-app value above. Every
        // "config" substring is removed from the config endpoint, and "web/version_info" is
        // appended.
        String requestUrl = String.format("%sweb/version_info", RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment()).replace("config", ""));
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "updateWebResourceWithWebAppName requestUrl:" + requestUrl);

        // These params are passed to the request and signed below, so they must be complete before
        // setAuth.
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put(SDK_WEB_VERSION, webSdkVersion);
        params.put(WEB_APP_NAME, webAppName);
        params.put("web_environment", environment);
        params.put("service_name", "web/version_info");
        params.put("device_id", CGSPrivacyDataManager.getInstance().getAndroidID());

        CGJsonRequest errorReport = new CGJsonRequest(requestUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response counts as retryable.
                if (response == null) {
                    CGError error = CGError.createUnKnowError(CGERROR_FAIL_RETRY, "[error] NullResponse.");

                    callback.OnWebResourceResult(webAppName, error);

                    return;
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "updateWebResourceWithWebAppName response:" + response.toString());

                try {
                    // A status of 0 is a server-side failure, reported as retryable with the
                    // server's msg; any other status goes on to check the data. A missing status
                    // throws into the catch below.
                    int status = response.getInt("status");
                    if (status == 0) {
                        CGError error = CGError.createUnKnowError(CGERROR_FAIL_RETRY, response.optString("msg", "UnknownError!"));
                        callback.OnWebResourceResult(webAppName, error);
                        return;
                    } else {
                        JSONObject data = response.optJSONObject("data");
                        // All three fields must be non-empty before any of them is read.
                        if (checkAvailableWebInfoByResponse(data)) {
                            String serverAppName = data.getString("web_app_name");
                            String sdkWebVersion = data.getString(SDK_WEB_VERSION);
                            String webCdnUrl = data.getString("web_cdn_url");
                            // The versions are compared before the app name. A server version
                            // equal to the local base means there is nothing to download, and
                            // success is reported.
                            if (sdkWebVersion.equals(webSdkVersion)) {
                                callback.OnWebResourceResult(webAppName, null);
                                LogUtil.terminal(new CGNormalReportLog
                                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs(String.format("request web version equal local version:%s", sdkWebVersion))
                                        .build());

                            } else if (serverAppName.equals(webAppName)) {

                                // Only the first character of each version is compared. So "1.4.2"
                                // to "1.9.0" downloads, while "1.4.2" to "2.0.0" is refused as
                                // non-retryable.
                                String upBeginVersion = sdkWebVersion.substring(0, 1);
                                String originalBeginVersion = webSdkVersion.substring(0, 1);
                                if (upBeginVersion.equals(originalBeginVersion)) {
                                    downloadZip(sdkWebVersion, webAppName, webCdnUrl, callback);
                                } else {
                                    CGError error = CGError.createUnKnowError(CGERROR_FAIL_NOT_RETRY,
                                            String.format("updateWebResourceWithWebAppName upBeginversion:%s != originalBeginVersion:%s",
                                                    upBeginVersion, originalBeginVersion));
                                    callback.OnWebResourceResult(webAppName, error);
                                    LogUtil.terminal(new CGNormalReportLog
                                            .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.e)
                                            .errorCode(error.getErrCode())
                                            .logs(error.toJsonString())
                                            .build());
                                }
                            } else {
                                // The server answered for a different app than the one asked
                                // about; this is not retryable.
                                CGError error = CGError.createUnKnowError(CGERROR_FAIL_NOT_RETRY,
                                        String.format("updateWebResourceWithWebAppName appname incorrect error, server app name:%s != local appName:%s",
                                                serverAppName, webAppName));
                                callback.OnWebResourceResult(webAppName, error);
                                LogUtil.terminal(new CGNormalReportLog
                                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(error.toJsonString())
                                        .build());
                            }
                        } else {
                            // Missing or incomplete data is retryable, and the data itself becomes
                            // the message when present.
                            String msg = data != null ? data.toString() : "[error] NullData.";
                            CGError error = CGError.createUnKnowError(CGERROR_FAIL_RETRY, msg);
                            callback.OnWebResourceResult(webAppName, error);
                            LogUtil.terminal(new CGNormalReportLog
                                    .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .errorCode(error.getErrCode())
                                    .logs(error.toJsonString())
                                    .build());

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handling a response, such as a missing status or a
                    // failed string operation, is reported as non-retryable.
                    CGError error = CGError.createUnKnowError(CGERROR_FAIL_NOT_RETRY, e.getMessage());
                    callback.OnWebResourceResult(webAppName, error);

                    LogUtil.terminal(new CGNormalReportLog
                            .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .errorCode(error.getErrCode())
                            .logs(error.toJsonString())
                            .build());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Transport failures and timeouts are retryable.
                CGError error1 = CGError.createUnKnowError(CGERROR_FAIL_RETRY, error.getMessage());
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .logs(error1.toJsonString())
                        .errorCode(error1.getErrCode())
                        .build());

                callback.OnWebResourceResult(webAppName, error1);
            }
        });
        NetworkExtendedParameters tempExtParam = new NetworkExtendedParameters();
        tempExtParam.moduleName = CGBaseLogBean.TOOLS_MODULE;
        errorReport.setNetworkExtendedParameters(tempExtParam);
        // The signature covers the final params map, so any param added after this line would not
        // be signed.
        errorReport.setAuth(EncryptionUtils.makeSignatureV3(params));
        // This gives a 20-second timeout and one retry. Volley adds timeout × multiplier before
        // retrying, so the retry waits up to 40 seconds.
        errorReport.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        // The request is only queued here; the listeners above report the result later.
        NetworkUtils.add(errorReport);
    }

    /**
     * 校验返回结果数据
     *
     * @param data 返回结果数据
     * @return boolean true or false
     */
    public boolean checkAvailableWebInfoByResponse(JSONObject data) {
        if (data == null) {
            return false;
        }
        String webAppName = data.optString("web_app_name", null);
        String sdkWebVersion = data.optString(SDK_WEB_VERSION, null);
        String webCdnUr = data.optString("web_cdn_url", null);

        // optString with a null fallback gives null for absent keys, and TextUtils.isEmpty rejects
        // null as well as "".
        return !TextUtils.isEmpty(webAppName) && !TextUtils.isEmpty(sdkWebVersion) && !TextUtils.isEmpty(webCdnUr);
    }

    /***
     * 解析获取配置,返回web_app_name匹配的配置项,没有则返回null
     * @param webAppName webAppName
     * @param configInfo 配置JSON数组字符串
     * @return content
     */
    public JSONObject getWebAppDDcommonConfig(@NonNull final String webAppName, @NonNull String configInfo) throws JSONException {

        // Throws JSONException when configInfo is not a JSON array; the caller catches it and
        // keeps the default environment.
        JSONArray infoArray = new JSONArray(configInfo);
        int size = infoArray.length();

        for (int i = 0; i < size; i++) {
            // Each element is cast to an object. A non-object element throws ClassCastException,
            // which the caller's catch also handles.
            JSONObject o = (JSONObject) infoArray.get(i);
            if (o.has("web_app_name")) {
                String appNameStr = o.optString("web_app_name");
                // The first match wins; later entries with the same name are ignored.
                if (webAppName.equals(appNameStr)) {
                    return o;
                }

            }
        }
        return null;
    }

    /**
     * 获取默认资源版本号 android_asset
     *
     * @param context     context
     * @param webAppName webAppName
     * @return defaultWebVersion
     */
    String getDefaultWebVersion(Context context, @NonNull String webAppName) {
        String defaultWebVersion = null;
        // Reads <appName>/dist/config.json from assets, next to the index.html that
        // WEB_DEFAULT_INDEX_PATH serves.
        String configpath = String.format("%s/dist/config.json", webAppName);
        try {
            InputStream inputStream = context.getAssets().open(configpath);
            String value = LibIOUtils.toString(inputStream, "UTF-8");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueObject = new JSONObject(value);
                if (valueObject.has("sdk_version")) {
                    defaultWebVersion = valueObject.optString("sdk_version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the asset is missing, empty or unparsable, or has no sdk_version.
        return defaultWebVersion;
    }


    /**
     * 文件夹名包含一级二级目录，一级目录为webAppName，二级目录为sdkWebVersion
     * 结构为 files/WebResource/webAppName/sdkWebVersion/文件
     */
    private void downloadZip(final String sdkWebVersion, final String webAppName, String webCdnUrl, final CGWebResourceManager.CGSWebResourceOnlineUpdateCallback callback) {

        //上一次下载未结束 return
        if (this.IsDownLoadingHM.containsKey(webAppName) && IsDownLoadingHM.get(webAppName) == true) {
            // An app already marked as downloading returns at once and its callback is not called;
            // both download outcomes below clear the flag.
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, String.format("[downloadZip] return, %s is downloading. ", webAppName));
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The current activity, not the active context used elsewhere, supplies the files
                // directory and the storage.
                Context context = ContextConstantUtils.getCurrentActivity();
                String dirPath = String.format("%s/WebResource/%s/", context.getFilesDir(), webAppName);
                // Each version gets its own folder under the app's folder, e.g.
                // <filesDir>/WebResource/shop/ plus "/1.5.0/".
                final String savePath = String.format(dirPath + "/%s/", sdkWebVersion);
                String currentTag = String.format(WEB_DEFAULT_CURRENT_TAG, webAppName);
                // The version saved as current, or the cached one when storage has none, goes to
                // FileUtil.deleteDirectory along with the app's folder before the new download
                // starts.
                String filePath = LocalStorageUtils.retrieve(context, currentTag, CGWRPeresenter.this.loadVersion.get(webAppName));

                //开始删除上一次的文件
                FileUtil.deleteDirectory(new File(dirPath), filePath);

                // The app is marked busy before the download starts; the success and fail
                // callbacks both clear the flag.
                CGWRPeresenter.this.IsDownLoadingHM.put(webAppName, new Boolean(true));
                new FileDownLoad(webCdnUrl, savePath, webAppName, new FileDownLoad.Callback() {

                    @Override
                    public void success(final String filePath) {
                        LogUtil.terminal(new CGNormalReportLog
                                .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .logs("cgid download file success:" + filePath)
                                .build());

                        File zip = new File(filePath);
                        try {
                            // The zip is unpacked first and only then saved as current. An unzip
                            // failure therefore leaves the earlier version selected for path
                            // lookups.
                            ZipUtils.upZipFile(zip, savePath);

                            String currentTag1 = String.format(WEB_DEFAULT_CURRENT_TAG, webAppName);
                            // From now on, getWebResourcePathWithWebAppName resolves to this
                            // version's index.html.
                            LocalStorageUtils.save(context, currentTag1, sdkWebVersion);

                            callback.OnWebResourceResult(webAppName, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unzip and storage errors are not retryable, unlike download
                            // failures.
                            CGError error = CGError.createUnKnowError(CGERROR_FAIL_NOT_RETRY, e.getMessage());
                            LogUtil.terminal(new CGNormalReportLog
                                    .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .errorCode(error.getErrCode())
                                    .logLevel(CGLog.LogLevel.e)
                                    .logs("cgid unzip error:" + e.getMessage())
                                    .build());

                            callback.OnWebResourceResult(webAppName, error);
                        }

                        // The flag is cleared after the callback, on both the success and
                        // unzip-failure paths.
                        CGWRPeresenter.this.IsDownLoadingHM.put(webAppName, new Boolean(false));
                    }

                    @Override
                    public void fail() {
                        CGError error = CGError.createUnKnowError(CGERROR_FAIL_RETRY, "cgid download file fail");

                        LogUtil.terminal(new CGNormalReportLog
                                .Builder(LOG_TAG,CGBaseLogBean.TOOLS_MODULE)
                                .logType(CGLog.LogType.rum)
                                .errorCode(error.getErrCode())
                                .logLevel(CGLog.LogLevel.e)
                                .logs("cgid download file fail")
                                .build());
                        callback.OnWebResourceResult(webAppName, error);

                        // The flag is cleared here too, so a failed download does not block the
                        // next update.
                        CGWRPeresenter.this.IsDownLoadingHM.put(webAppName, new Boolean(false));
                    }
                }).start();
            }
        }).start();
    }

    /**
     * 本地是否存在filepath文件
     *
     * @param filePath
     * @return exist => true ,un exist => false
     */
    private boolean hasFile(String filePath) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "hasFile path:" + filePath);

        File indexHtml = new File(filePath);
        // Only existence is checked, so a directory at that path also counts as present.
        return indexHtml.exists();
    }
}
