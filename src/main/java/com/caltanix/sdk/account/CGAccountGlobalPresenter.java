/*
 * Implements the account interface for the global build as one shared instance that reads its
 * settings from a JSON config. It turns public calls (login, register, bind, password reset,
 * logout) into calls on a presenter or into direct requests. It reports each outcome to the
 * registered delegate and mirrors most outcomes through VerificationUtils.FunctionSendToPc. Shared
 * state is the last login request, the force-binding flag and the CGLoginSession singleton, which
 * later hooks such as onOpenSession read to pick the next step. initialize and setDelegate must
 * run before any flow that reaches the delegate, because most call sites use it without a null
 * check.
 */
package com.caltanix.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.ageinfo.CGAccountAgeManager;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.account.bean.MobileLoginBean;
import com.caltanix.sdk.account.cgid.CGIDCommonUtils;
import com.caltanix.sdk.account.cgid.CGIDRequest;
import com.caltanix.sdk.account.cgid.CGIdHelper;
import com.caltanix.sdk.account.cgid.bean.CGIDInfoBean;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.account.webshop.CGWebShopManager;
import com.caltanix.sdk.domain.CGDomainConnectivityCheckCallback;
import com.caltanix.sdk.domain.CGDomainConnectivityChecker;
import com.caltanix.sdk.domain.CGDomainConnectivityInfo;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.JobQueue;
import com.caltanix.sdk.shortlink.CGBuildShortLinkType;
import com.caltanix.sdk.unity3d.CGAccountWrapper;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.PermissionUtil;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds account settings parsed once in initialize and read through the getters at the end of the
 * class. The presenter is built in the constructor with this instance, so flows can move between
 * the presenter and the protected hooks below.
 */
public class CGAccountGlobalPresenter implements CGAccountInterface {
    private static final String LOG_TAG = CGAccountGlobalPresenter.class.getSimpleName();
    private static final String MODULE_TAG = "ACCOUNT";
    /**
     * Joins the fixed version string and 0 with a dot, so the module log in initialize shows that
     * string with ".0" appended.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.1.2.2", Integer.valueOf(0));

    /**
     * Storage key of the saved login map; confirmLogin reads it to retry a login, and
     * clearLoginStatus wipes it.
     */
    public static final String LOGIN_PARAMS = "login_params";
    /**
     * Static, so the value from config "show_logo" is visible to every reader of the class, not
     * only through the instance.
     */
    public static boolean showLogo = true;

    /**
     * Receives every result; login(), logout(), the welcome and bind callbacks call it directly,
     * so it must be set before those flows run.
     */
    private CGAccount.Delegate delegate;
    /**
     * Public so other classes can reach the presenter; every login, bind and token call in this
     * class goes through it.
     */
    public GlobalIPresenter presenter;

    /**
     * Set only just before presenter.bindPGS() in loginWithPGSPrior, when a logged-in user's
     * Googlepgs id has no account and no cached player id.
     */
    protected boolean bindNeedLoginCallback = false;
    /**
     * Set before falling back to an Express login when a Googlepgs id cannot be matched to an
     * fpid, so the guest login is marked as a fallback.
     */
    protected boolean needGuestFirst = false;
    /**
     * One-shot override: when true, loginWithPGSPrior goes on to the social login even though
     * silent sign-in is not available, then resets it to false.
     */
    protected boolean jumpPGSFirst = false;
    
    /**
     * Static queue shared by all users of the class; runJobsInQueue drains it.
     */
    private static final JobQueue jobQueue = new JobQueue();
    private boolean enableWelcomeMessage = true;
    private boolean enableForceBinding = false;
    /**
     * Default is 3 days: 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int
     * before widening to long. Config "force_binding_after_seconds" replaces it, e.g. 86400
     * becomes 86,400,000 ms.
     */
    private long forceBindingAfterMillis = 3 * 24 * 60 * 60 * 1000;
    private boolean enableBindAccountInUserCenter = true;
    private boolean enableSwitchAccountInUserCenter = true;
    private boolean enableLogoutInUserCenter = true;
    private boolean enableChangePassword = true;
    private boolean enableFanpage = false;
    private boolean enableCheckSession = true;
    private String fanpageUrl;
    /**
     * Static listener that receives the permission results for requests made with
     * PermissionUtil.REQUEST_JS_CODE; set by registerRequestPermissionListenerForJs.
     */
    private static PermissionUtil.OnRequestPermissionListener permissionListenerForJs = null;

    /**
     * True only while a bind started by onOpenSession is pending; the bind result hooks read it to
     * report a login instead of a bind, then reset it.
     */
    private boolean forceBindingFlag;
    /**
     * Last requested login type, saved by login(type, parameters) so onOpenSession can replay the
     * same request when the session was not yet opened.
     */
    private CGAccountType tempAccountType;
    public boolean showEmail = true;
    public boolean showGuest = true;

    public String privacyUrl = "https://www.gamepublisher.example/privacy-policy";
    public String termsUrl = "https://www.gamepublisher.example/terms-of-service/";
    public boolean policyEnable = false;

    public String vipMallDomain = "";
    public String vipMallSetSessionInfoPath = "";
    /**
     * Parameters of the last login request, kept together with tempAccountType for the replay in
     * onOpenSession.
     */
    private Map<String, String> tempParameters = null;

    /**
     * Endpoint from config "passport_client_new_api_endpoint"; when it is empty, initialize uses
     * the first entry of "mobile_domain_list" instead.
     */
    public String passporturl = null;
    public String passporturlBackup = null;

    /**
     * CGID server and resource urls; CGIdHelper is initialised only when both are non-empty after
     * parsing the config.
     */
    private String cgidSeverUrl;
    private String cgidResourceUrl;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same settings and flags.
     */
    private static CGAccountGlobalPresenter instance = new CGAccountGlobalPresenter();

    /**
     * Private so the single instance above is the only one; the presenter receives this instance
     * to call back into it.
     */
    private CGAccountGlobalPresenter() {
        this.presenter = new CGAccountPresenter(this);
    }

    public static CGAccountGlobalPresenter getInstance() {
        return instance;
    }

    @Override
    public void initialize(final JSONObject config) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",LOG_TAG,SUB_MODULE_VERSION))
                .build());

        // Sets the endpoint at once when the key holds a non-empty value; an empty value leaves
        // the endpoint to the domain list below.
        if (config.has("passport_client_new_api_endpoint")) {
            passporturl = config.getString("passport_client_new_api_endpoint");
            if (!TextUtils.isEmpty(passporturl)) {
                RuntimeConstantsUtils.setPassportClientEndpoint(passporturl);
            }
        }
        // optString returns an empty string for a missing key, so these two fields are never left
        // null by this step.
        vipMallDomain = config.optString("mobile_vip_mall_domain");
        vipMallSetSessionInfoPath = config.optString("mobile_vip_mall_set_session_info_path");

        // Sets up failover for the passport endpoint: the first domain is used right away unless
        // an explicit endpoint was set, and the connectivity checker may later replace it with the
        // domain it reports.
        if (config.has("mobile_domain_list")) {
            JSONArray array = config.getJSONArray("mobile_domain_list");
            CGDomainConnectivityCheckCallback callback;
            List<String> domainList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                domainList.add(array.getString(i));
            }
            // An empty array registers nothing and leaves the endpoint as set above.
            if (domainList.size() > 0) {
                if (TextUtils.isEmpty(passporturl)) {
                    RuntimeConstantsUtils.setPassportClientEndpoint(domainList.get(0));
                }
                // A reported error is only logged; a non-empty domain from a successful check
                // becomes the new endpoint, so an empty result keeps the current one.
                callback=new CGDomainConnectivityCheckCallback() {
                    @Override
                    public void domainConnectivityCheckCallback(CGError error, String domain, String domainId) {
                        if (error != null) {
                            String errorJson = error.toJsonString();
                            LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG,"Account global DomainConnectivityCheck error:"+errorJson);
                        } else {
                            if (!TextUtils.isEmpty(domain)) {
                                RuntimeConstantsUtils.setPassportClientEndpoint(domain);
                            }
                        }
                    }
                };

                CGDomainConnectivityInfo domainConnectivityInfo =  new CGDomainConnectivityInfo(domainList, CGBaseLogBean.ACCOUNT_MODULE, callback);
                CGDomainConnectivityChecker checker =
                        CGDomainConnectivityChecker.getInstance();
                checker.registerDomainConnectivityInfo(domainConnectivityInfo);
            }
        }

        // Only logs the value; a missing key keeps the default true and logs that the key was
        // absent.
        if (config.has("enable_welcome_msg")) {
            enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                    .module(CGBaseLogBean.ACCOUNT_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("enable_welcome_msg:" + enableWelcomeMessage)
                    .build());
        } else {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                    .module(CGBaseLogBean.ACCOUNT_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("enable_welcome_msg not in ")
                    .build());
        }

        if (config.has("show_logo")) {
            showLogo = config.getBoolean("show_logo");
        }
        // force_binding_after_seconds is read only inside this branch, so a period given without
        // the enable key is ignored; seconds are turned into milliseconds here.
        if (config.has("enable_force_binding_window")) {
            enableForceBinding = config.getBoolean("enable_force_binding_window");
            if (config.has("force_binding_after_seconds")) {
                forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000;
            }
        }
        if (config.has("enable_bind_account")) {
            enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
        }
        if (config.has("enable_switch_account")) {
            enableSwitchAccountInUserCenter = config.getBoolean("enable_switch_account");
        }
        if (config.has("enable_change_password")) {
            enableChangePassword = config.getBoolean("enable_change_password");
        }
        if (config.has("enable_logout")) {
            enableLogoutInUserCenter = config.getBoolean("enable_logout");
        }

        // Both keys must be present, otherwise the fanpage stays disabled and its url stays null.
        if (config.has("enable_fanpage") && config.has("fanpage_url")) {
            enableFanpage = config.getBoolean("enable_fanpage");
            fanpageUrl = config.getString("fanpage_url");
        }
        if (config.has("enable_check_session")) {
            enableCheckSession = config.getBoolean("enable_check_session");
        }
        if (config.has("show_email")) {
            showEmail = config.getBoolean("show_email");
        }
        if (config.has("cgid_resource_url")) {
            this.cgidResourceUrl = config.getString("cgid_resource_url");
        }

        if (config.has("cgid_sever_url")) {
            this.cgidSeverUrl = config.getString("cgid_sever_url");
        }
        // The check uses the fields, so urls stored by an earlier initialize call still count if
        // this config omits them.
        if (!TextUtils.isEmpty(this.cgidResourceUrl) && !TextUtils.isEmpty(this.cgidSeverUrl)) {
            CGIdHelper.getInstance().CaltaNixCgidInited(this.cgidResourceUrl, this.cgidSeverUrl);
        }

        if (config.has("show_guest")) {
            showGuest = config.getBoolean("show_guest");
        }
        // Stored in local storage rather than a field, so the value survives restarts; an absent
        // key removes the stored alias.
        if (config.has("caltanix_id_alias")) {
            String caltanixIdAlias = config.getString("caltanix_id_alias");
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "caltanix_id_alias", caltanixIdAlias);
        } else {
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "caltanix_id_alias");
        }
        if (config.has("custom_logo_enable")) {
            boolean logoEnable = config.getBoolean("custom_logo_enable");
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "custom_logo_enable", logoEnable);
        } else {
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "custom_logo_enable");
        }

        if (config.has("user_privacy_policy")) {
            JSONObject userPolicyConfig = config.getJSONObject("user_privacy_policy");
            policyEnable = userPolicyConfig.getBoolean("enable");
            if (policyEnable) {
                if (userPolicyConfig.has("privacy_policy")) {
                    String tempPrivacyUrl = userPolicyConfig.getString("privacy_policy");
                    if (tempPrivacyUrl.startsWith("https://")) {
                        this.privacyUrl = tempPrivacyUrl;
                    }
                }
                if (userPolicyConfig.has("terms_of_use")) {
                    String tempTermsUrl = userPolicyConfig.getString("terms_of_use");
                    if (tempTermsUrl.startsWith("https://")) {
                        this.termsUrl = tempTermsUrl;
                    }
                }
            }
        }

        // Passes the whole config on so the web shop can read its own keys as the last step of
        // initialization.
        CGWebShopManager.getInstance().setPayloadConfig(config, CGBuildShortLinkType.CGBuildShortLinkTypeWebShop);
    }

    @Override
    public void setDelegate(CGAccount.Delegate delegate) {
        this.delegate = delegate;
    }

    public CGAccount.Delegate getDelegate() {
        return this.delegate;
    }

    @Override
    public void bindSocialInfo(boolean isCallback) {
        presenter.bindSocialInfo(isCallback);
    }

    @Override
    public void login() {
        if(!CGAccount.getInstance().isModuleInitialized()) {
            CGError err = CGError.SdkNotInstall;
            VerificationUtils.FunctionSendToPc("result","onLoginError:" + err.toJsonString(),0);
            delegate.onLoginError(err);
            return;
        }

        login(null, null);
    }

    @Override
    public void login(CGAccountType type) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("login(CGAccountType accountType)")
                .logs("Login:" + type)
                .build());

        // A direct Googlepgs login wipes the stored conflict player id, so the next
        // loginWithPGSPrior prompts again about a switch instead of treating the id as already
        // seen.
        if(CGAccountType.Googlepgs.equals(type)) {
            LocalStorageUtils.wipe(ContextConstantUtils.getActiveContext(), "conflict_pgs_id");
        }
        if(CGAccountType.Googlepgs.equals(type)) {
            final CGAccountType accountType = type;
            // Gets the Googlepgs uid, builds the social id as "platform:uid" (e.g. platform "p"
            // and uid "77" give "p:77") and asks the presenter whether an fpid exists for it.
            CGDataControl.loginSocial(type.getSocialType().toLowerCase(), new CGCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String uid = jsonObject.getString("uid");
                        String socialId = String.format("%s:%s", accountType.getSocialPlatform(), uid);
                        presenter.checkSocialwithFpid(socialId, new CGCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // An fpid exists for this player, so the Googlepgs login proceeds.
                                innerLogin(accountType);
                            }

                            @Override
                            public void onError(CGError error) {
                                // No fpid matched: logs in as a guest with Express instead and
                                // marks the guest-first fallback.
                                needGuestFirst = true;
                                innerLogin(CGAccountType.Express);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                .module(CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("loginWithPGSPrior")
                                .logs(String.format("CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s)",
                                        CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI.name(),isUserLoggedIn(),""))
                                .build());
                        // A missing uid or any other exception asks the game to show the login UI
                        // instead of logging in.
                        delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI,null,isUserLoggedIn(),null,null);
                    }
                }

                @Override
                public void onError(CGError error) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                            .subModule(CGBaseLogBean.GLOBAL_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .errorCode(error.getErrCode())
                            .methodName("login(PGS)")
                            .logs(String.format("PGS get social info fail:(%s)", error.toJsonString()))
                            .build());
                    // Failure of the social login itself is reported as a plain login error.
                    delegate.onLoginError(error);
                }
            });

            return;
        }

        innerLogin(type);
    }

    /**
     * Routes through login(type, parameters) so the type is recorded for a replay by
     * onOpenSession; the parameters are always null here.
     */
    private void innerLogin(CGAccountType type) {
        login(type, null);
    }
    @Override
    public void loginWithPGSPrior() {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("loginWithPGSPrior")
                .logs("start loginWithPGSPrior")
                .build());

        if(!CGAccount.getInstance().isModuleInitialized()) {
            CGError err = CGError.SdkNotInstall;
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .subModule(CGBaseLogBean.GLOBAL_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .errorCode(err.getErrCode())
                    .methodName("loginWithPGSPrior")
                    .logs("loginWithPGSPrior:" + err.toJsonString())
                    .build());
            delegate.onLoginError(err);
            return;
        }

        // Without silent sign-in the flow stops and asks for the login UI, unless jumpPGSFirst was
        // set; in that case the flag is cleared and the flow goes on this one time.
        if (!CGAccountWrapper.canGoogleSilentLogin()) {

            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                    .module(CGBaseLogBean.ACCOUNT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("loginWithPGSPrior")
                    .logs("canGooglePGSSign : false")
                    .build());

            if (!jumpPGSFirst) {
                delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI, null, isUserLoggedIn(), null, null);
                return;
            } else {
                jumpPGSFirst = false;
            }
        }

        CGDataControl.loginSocial(CGAccountType.Googlepgs.getSocialType().toLowerCase(), new CGCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The cached player id is stored under the current fpid followed by "_pgs_id"
                    // (fpid "42" gives key "42_pgs_id") and defaults to an empty string, so the
                    // equals calls below never see null.
                    final String tempPlayerId = jsonObject.getString("uid");
                    final String cachePlayerId = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), String.format("%s_pgs_id", getSession().getFpid()), "");
                    String socialId = String.format("%s:%s", CGAccountType.Googlepgs.getSocialPlatform(), tempPlayerId);
                    presenter.checkSocialwithFpid(socialId, new CGCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                String fpid = result.getString("fpid");
                                // Only a logged-in user can have a conflict; otherwise the
                                // player's own account is logged in.
                                if (isUserLoggedIn()) {
                                    String currentFpid = getSession().getFpid();
                                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                            .module(CGBaseLogBean.ACCOUNT_MODULE)
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.d)
                                            .methodName("loginWithPGSPrior")
                                            .logs(String.format("User has already logged in, try to logout first.playerid(%s) has fpid(%s), currentFpid(%s)",tempPlayerId,fpid,currentFpid))
                                            .build());

                                    // The signed-in player is the one already cached for this
                                    // fpid, so the game should keep the cached session and needs
                                    // no logout.
                                    if(cachePlayerId.equals(tempPlayerId)) {
                                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                                .module(CGBaseLogBean.ACCOUNT_MODULE)
                                                .logType(CGLog.LogType.rum)
                                                .logLevel(CGLog.LogLevel.d)
                                                .methodName("loginWithPGSPrior")
                                                .logs(String.format("CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s)",
                                                        CGSwitchAccountStatus.SHOULD_LOGIN_CACHE.name(),false,currentFpid))
                                                .build());

                                        delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.SHOULD_LOGIN_CACHE, CGAccountType.Cache, false, currentFpid, null);
                                        return;
                                    }

                                    // The conflict id remembers the last different player offered
                                    // for a switch; it is empty after a Googlepgs login wiped it.
                                    final String conflictPlayerId = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "conflict_pgs_id", "");
                                    // First time this conflict is seen: remembers the player and
                                    // asks the user to choose, passing needlogout true with both
                                    // the current fpid and the player's fpid.
                                    if(TextUtils.isEmpty(conflictPlayerId)) {
                                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                                .module(CGBaseLogBean.ACCOUNT_MODULE)
                                                .logType(CGLog.LogType.rum)
                                                .logLevel(CGLog.LogLevel.d)
                                                .methodName("loginWithPGSPrior")
                                                .logs(String.format("conflictPlayerId is null:CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s)",
                                                        CGSwitchAccountStatus.USER_CHOOSE_SWITCH_PGS.name(),false,currentFpid))
                                                .build());

                                        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "conflict_pgs_id", tempPlayerId);
                                        delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.USER_CHOOSE_SWITCH_PGS, CGAccountType.Googlepgs, true, currentFpid, fpid);
                                        return;
                                    }

                                    // The same conflicting player appears again after the prompt,
                                    // so the flow finishes as a login of the current session
                                    // without asking again.
                                    if(conflictPlayerId.equals(tempPlayerId)) {

                                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                                .module(CGBaseLogBean.ACCOUNT_MODULE)
                                                .logLevel(CGLog.LogLevel.d)
                                                .methodName("loginWithPGSPrior")
                                                .logs(String.format("conflictPlayerId.equals(uid) (%s)",tempPlayerId))
                                                .build());
                                        onLoginSuccess(getSession());
                                    }else {
                                        // A different conflicting player replaces the remembered
                                        // one and the user is asked again. Example: remembered
                                        // "A", now "B", so "B" is saved and USER_CHOOSE_SWITCH_PGS
                                        // is sent.
                                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                                .module(CGBaseLogBean.ACCOUNT_MODULE)
                                                .logType(CGLog.LogType.rum)
                                                .logLevel(CGLog.LogLevel.d)
                                                .methodName("loginWithPGSPrior")
                                                .logs(String.format("conflictPlayerId != uid:CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s) uid(%s)",
                                                        CGSwitchAccountStatus.USER_CHOOSE_SWITCH_PGS.name(),false,currentFpid,tempPlayerId))
                                                .build());

                                        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "conflict_pgs_id", tempPlayerId);
                                        delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.USER_CHOOSE_SWITCH_PGS, CGAccountType.Googlepgs, true, currentFpid, fpid);
                                    }
                                } else {
                                    innerLogin(CGAccountType.Googlepgs);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A result without "fpid" ends the flow as
                                // FailedToParseAccountResponse.
                                delegate.onLoginError(CGError.FailedToParseAccountResponse);
                            }
                        }

                        @Override
                        public void onError(CGError error) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .subModule(CGBaseLogBean.GLOBAL_MODULE)
                                    .logLevel(CGLog.LogLevel.e)
                                    .errorCode(error.getErrCode())
                                    .methodName("loginWithPGSPrior")
                                    .logs(String.format("PGS loginSocial error(%s) ", error.toJsonString()))
                                    .build());

                            // No fpid is tied to this player id. A logged-in user with a cached
                            // player keeps the cache login; one without a cache binds Googlepgs,
                            // with bindNeedLoginCallback set first. A logged-out user falls back
                            // to an Express guest login.
                            if (isUserLoggedIn()) {
                                if (!TextUtils.isEmpty(cachePlayerId)) {
                                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                            .module(CGBaseLogBean.ACCOUNT_MODULE)
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.d)
                                            .methodName("loginWithPGSPrior")
                                            .logs(String.format("CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s), playerId:(%s)",
                                                    CGSwitchAccountStatus.PCG_CONFLICT_SHOULD_LOGIN_CACHE.name(),false,"",cachePlayerId))
                                            .build());

                                    delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.PCG_CONFLICT_SHOULD_LOGIN_CACHE, CGAccountType.Cache, false, "", "");
                                } else {
                                    bindNeedLoginCallback = true;
                                    presenter.bindPGS();
                                }
                            } else {
                                needGuestFirst = true;
                                innerLogin(CGAccountType.Express);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                            .module(CGBaseLogBean.ACCOUNT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("loginWithPGSPrior")
                            .logs(String.format("CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s)",
                                    CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI.name(),isUserLoggedIn(),""))
                            .build());
                    // Covers a missing "uid" or any error while reading storage or the session;
                    // the game is asked to show the login UI.
                    delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI,null,isUserLoggedIn(),null,null);
                }
            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                        .subModule(CGBaseLogBean.GLOBAL_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .errorCode(error.getErrCode())
                        .methodName("loginWithPGSPrior")
                        .logs(String.format("loginWithPGSPrior error :CGSwitchAccountStatus(%s)  needlogout(%s), currentFpid(%s)",
                                CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI.name(),isUserLoggedIn(),""))
                        .build());

                // When the Googlepgs social login itself fails, the game is likewise asked to show
                // the login UI.
                delegate.onSwitchPGSAccountStatus(CGSwitchAccountStatus.NEED_SHOW_LOGIN_UI,null,isUserLoggedIn(),null,null);
            }

        });
    }

    @Override
    public void loginMobile(String mobile, String csc, String password) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("mobile", mobile);
        parameters.put("password", password);
        parameters.put("csc", csc);
        login(CGAccountType.Mobile, parameters);
    }

    @Override
    public void login(CGAccountType type, Map<String, String> parameters) {
        tempAccountType = type;
        tempParameters = parameters;
        presenter.login(type, parameters);
    }

    @Override
    public void register(String email, String password) {
        if (isUserLoggedIn()) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                    .module(CGBaseLogBean.ACCOUNT_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("User has already logged in, try to logout first.")
                    .build());
            return;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", "signup");
        parameters.put("email", email);
        parameters.put("password", password);
        presenter.authenticate(CGAccountType.Email, parameters);
    }

    @Override
    public void registerMobile(final MobileLoginBean bean) {
        if (bean == null) {
            return;
        }
        if (isUserLoggedIn()) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                    .module(CGBaseLogBean.ACCOUNT_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("User has already logged in, try to logout first.")
                    .build());
            return;
        }
        presenter.getTokenMobile(bean, "0", new GlobalIPresenter.TokenCallBack() {
            @Override
            public void onTokenCallBackSuccess(String token) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("method", "signup");
                parameters.put("mobile", bean.mobile);
                parameters.put("code", bean.code);
                parameters.put("csc", bean.csc);
                parameters.put("password", bean.password);
                parameters.put("token", token);
                presenter.authenticate(CGAccountType.Mobile, parameters);
            }

            @Override
            public void onTokenCallBackError(CGError err) {
                onLoginError(err);
            }
        });
    }

    @Override
    public void createNewExpressAccount() {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        LocalStorageUtils.save(activity, "guid", DeviceUtils.md5(DeviceUtils.getAndroidId(activity) + System.currentTimeMillis()));
        login(CGAccountType.Express);
    }


    @Override
    public void logout() {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("logout")
                .logs("start logout")
                .build());

        if (!isUserLoggedIn()) {
            Log.w(LOG_TAG, "User not logged in.");
            return;
        }
        deActive();
        CGIdHelper.getInstance().fpidLogout();
        CGIdHelper.getInstance().clearLocalCGidInfo();
        CGAccountAgeManager.getInstance().clearMinorPrivacyInfo();
        CGRemoveAccountManager.getInstance().logout();
        onLogout();
    }

    @Override
    public void bind() {
        bind(null, null);
    }

    @Override
    public void bind(CGAccountType type) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("bind")
                .logs("bind start")
                .build());
        bind(type, null);
    }

    @Override
    public void bindMobile(final MobileLoginBean bean) {
        presenter.getTokenMobile(bean, "0", new GlobalIPresenter.TokenCallBack() {
            @Override
            public void onTokenCallBackSuccess(String token) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("mobile", bean.mobile);
                parameters.put("csc", bean.csc);
                parameters.put("token", token);
                parameters.put("password", bean.password);
                bind(CGAccountType.Mobile, parameters);
            }

            @Override
            public void onTokenCallBackError(CGError err) {
                onBindAccountError(err);
            }
        });
    }

    @Override
    public void bind(CGAccountType type, Map<String, String> parameters) {
        presenter.bind(type, parameters);
    }

    @Override
    public void tryBindElseLogin(CGAccountType type) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("tryBindElseLogin")
                .logs("tryBindElseLogin:"+type)
                .build());
        presenter.tryBindElseLogin(type);
    }

    @Override
    public void tryBindElseLoginCgid(String cgCode, String cgId) {
        presenter.tryBindElseLoginCgid(CGAccountType.Cgid,cgCode,cgId);
    }

    public void deActive() {
        presenter.deActive();
    }

    @Override
    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    @ApiAnnotation(clazz = "CGAccount")
    @Override
    public void bindOrLoginWithConfirm(CGAccountType type) {
        presenter.bindOrLoginWithConfirm(type);
    }

    @ApiAnnotation(clazz = "CGAccount")
    @Override
    public void sendSmsCode(String phoneNum, String smsType, String csc) {
        sendSmsCodeOnListener(phoneNum, smsType, csc, new CGAccount.SendSmsCodeListener() {
            @Override
            public void onSuccess(String message) {
                if (delegate != null) {
                    delegate.onSendSmsCodeSuccess(message);
                }
            }

            @Override
            public void onError(CGError error) {
                if (delegate != null) {
                    delegate.onSendSmsCodeError(error);
                }
            }
        });
    }

    @ApiAnnotation(clazz = "CGAccount")
    @Override
    public void countryCallingCode() {
        countryCallingCodeOnListener(new CGAccount.CountryCallingCodeListener() {
            @Override
            public void onSuccess(List<CountryCallingCodeBean> array) {
                if (delegate != null) {
                    delegate.onCountryCallingCodeSuccess(array);
                }
            }

            @Override
            public void onError(CGError error) {
                if (delegate != null) {
                    delegate.onCountryCallingCodeError(error);
                }
            }
        });
    }

    @ApiAnnotation(clazz = "CGAccount")
    public void changePassword(String oldPassword, String newPassword){
        presenter.changePassword(oldPassword, newPassword);
    }

    @ApiAnnotation(clazz = "CGAccount")
    @Override
    public void resetPassword(String email) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", "reset_password");
        parameters.put("email", email);
        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    onResetPasswordPending(object.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResetPasswordError(CGError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(CGError err) {
                onResetPasswordError(err);
            }
        });
    }

    @ApiAnnotation(clazz = "CGAccount")
    @Override
    public void resetMobilePassword(final MobileLoginBean mobileLoginBean) {
        resetMobilePasswordOnLinstener(mobileLoginBean, new CGAccount.ResetMobilePasswordListener() {
            @Override
            public void onSuccess(String message) {
                if (delegate != null) {
                    delegate.onResetMobilePasswordSuccess(message);
                }
            }

            @Override
            public void onError(CGError error) {
                if (delegate != null) {
                    delegate.onResetMobilePasswordError(error);
                }

            }
        });
    }

    /**
     * Gets a token with type "1", then sends "resetPasswordMobile" with the bean's code, new
     * password and that token. The success log masks the password as "***" in its event
     * parameters. A null listener still sends the request, but every result is dropped.
     */
    public void resetMobilePasswordOnLinstener(final MobileLoginBean mobileLoginBean, final CGAccount.ResetMobilePasswordListener listener) {
        presenter.getTokenMobile(mobileLoginBean, "1", new GlobalIPresenter.TokenCallBack() {
            @Override
            public void onTokenCallBackSuccess(String token) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("method", "resetPasswordMobile");
                parameters.put("mobile", mobileLoginBean.mobile);
                parameters.put("code", mobileLoginBean.code);
                parameters.put("password", mobileLoginBean.password);
                parameters.put("csc", mobileLoginBean.csc);
                parameters.put("token", token);
                RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (listener != null) {
                            try {
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                        .module(CGBaseLogBean.ACCOUNT_MODULE)
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("resetPasswordMobile")
                                        .eTag("resetPasswordMobile")
                                        .eventParams("newPassword:***")
                                        .currentState("success")
                                        .logs(("resetPasswordMobile success = " + object.toString()))
                                        .build());
                                // The value passed as the success message is the response's
                                // "fpid"; a missing field turns into FailedToParseAccountResponse.
                                listener.onSuccess(object.getString("fpid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(CGError.FailedToParseAccountResponse);
                            }
                        }
                    }

                    @Override
                    public void onError(CGError err) {
                        if (listener != null) {
                            listener.onError(err);
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                    .subModule(CGBaseLogBean.GLOBAL_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("resetPasswordMobile")
                                    .eTag("resetPasswordMobile")
                                    .eventParams("newPassword:***")
                                    .errorCode(err.getErrCode())
                                    .logs(("resetPasswordMobile error = " + err.toString()))
                                    .build());
                        }
                    }
                });
            }

            @Override
            public void onTokenCallBackError(CGError err) {
                if (listener != null) {
                    listener.onError(err);
                }
            }
        });
    }

    public void sendSmsCodeOnListener(String phoneNum, String smsType, String csc, CGAccount.SendSmsCodeListener sendSmsCodeListener) {
        // Pure pass-through; sendSmsCode is the delegate-facing wrapper of this.
        presenter.sendSmsCodeOnListener(phoneNum, smsType, csc, sendSmsCodeListener);
    }

    /**
     * Sends the current session key with the request, so results may depend on whether a login has
     * set it. The response's "data" field must be a string holding a JSON array, which Gson turns
     * into the bean list.
     */
    public void countryCallingCodeOnListener(final CGAccount.CountryCallingCodeListener countryCallingCodeListener) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", "countryCallingCode");
        parameters.put("session_key", ContextConstantUtils.getSessionKey());
        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    if (countryCallingCodeListener != null) {
                        // The TypeToken keeps the generic list type so Gson builds
                        // CountryCallingCodeBean elements; a missing "data" field throws
                        // JSONException and becomes FailedToParseAccountResponse.
                        List<CountryCallingCodeBean> array = new Gson().fromJson(object.getString("data"), new TypeToken<List<CountryCallingCodeBean>>() {}.getType());
                        countryCallingCodeListener.onSuccess(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (countryCallingCodeListener != null) {
                        countryCallingCodeListener.onError(CGError.FailedToParseAccountResponse);
                    }
                }
            }

            @Override
            public void onError(CGError err) {
                if (countryCallingCodeListener != null) {
                    countryCallingCodeListener.onError(err);
                }
            }
        });
    }

    @ApiAnnotation(clazz = "CGAccount")
    @Override
    public void showUserCenter() {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs("The function is not implemented.")
                .build());
        delegate.onUserCenterOpenFailed();
    }

    @Override
    public void showClearLoginStatusAllDevices(CGAccount.ClearLoginStatusAllDevicesCallback callback) {
        callback.onResult(CGError.CGMethodNotImplemented);
    }

    @Override
    public void confirmLogin(boolean confirm) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logLevel(CGLog.LogLevel.e)
                .logs("Login again is confirm, confirm status:" + confirm)
                .build());
        if (confirm) {
            // A missing or empty saved map ends the call with only a log line, so the caller gets
            // no result callback.
            HashMap<String, Object> loginRrams = (HashMap<String, Object>) LocalStorageUtils.readObject(ContextConstantUtils.getCurrentActivity(), LOGIN_PARAMS);
            if (loginRrams == null || loginRrams.size() == 0) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                        .module(CGBaseLogBean.ACCOUNT_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .logs("Login status is not existent")
                        .build());
                return;
            }

            // Without a saved "login_type" the call also ends silently.
            CGAccountType accountType = (CGAccountType) loginRrams.get("login_type");
            if (accountType == null) {
                return;
            }
            try {
                HashMap<String, String> parameters = new HashMap<String, String>();
                Set<String> keys = loginRrams.keySet();
                // Copies every saved entry except "login_type" and "fpid" as a string parameter.
                // Example: {login_type, fpid, email, password} gives {email, password}. A value
                // that is not a String throws ClassCastException, which the catch below prints and
                // then stops the retry.
                for (String key : keys) {
                    if (!"login_type".equals(key) && !"fpid".equals(key)) {
                        parameters.put(key, (String) loginRrams.get(key));
                    }
                }
                presenter.tryLogin(accountType, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clearLoginStatus();
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("confirmLogin")
                    .eTag("account-bindOrLogin-callback")
                    .logs("client give up switch account")
                    .build());
        }
    }

    @Override
    public void onDestroy() { }

    @Override
    public void onPause(){
        CGIdHelper.getInstance().appStatusChange(false);
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onResume(){
        CGIdHelper.getInstance().appStatusChange(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CGIdHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getAccountInfo(CGAccount.AccountInfoCallback callback) {
        if(presenter != null) {
            presenter.getAccountInfo(callback);
        }
    }

    @Override
    public void setAccountInfoCallback(CGAccount.AccountInfoCallback callback) {
        if(presenter != null) {
            presenter.setAccountInfoCallback(callback);
        }
    }

    @Override
    public void userOnlineMonitor(boolean isAutoBind) {  }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtil.REQUEST_JS_CODE) {
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            for (int i = 0; i < permissions.length; i++) {
                map.put(permissions[i], grantResults[i]);
            }
            permissionListenerForJs.onRequestPermissionResult(map);
        }
    }

    public static void registerRequestPermissionListenerForJs(PermissionUtil.OnRequestPermissionListener listener) {
        permissionListenerForJs = listener;
    }

    // DELEGATE METHODS
    public void onBindSocialInfo(final boolean isSuccess,final boolean isBind,final JSONArray array) {
        // Failed lookups are dropped: the delegate only hears about successful social info checks.
        if(isSuccess) {
            delegate.onBindSocialInfo(isBind,array);
        }
    }

    public void onBindOrLoginSuccessByDelegate(boolean isBindOrLogin,CGLoginSession session) {
        delegate.onBindOrLoginSuccess(isBindOrLogin,session);
    }

    public void onLoginSuccessByDelegate(CGLoginSession session) {
        delegate.onLoginSuccess(session);
    }

    public void onBindOrLoginErrorsByDelegate(CGError err) {
        delegate.onBindOrLoginError(err);
    }

    public void onBindOrLoginWithConfirmBYDelegate(String fpid) {
        delegate.onBindOrLoginWithConfirm(fpid);
    }

    /**
     * Hook for a restored or newly opened session. An already open session either starts a forced
     * bind or finishes as a login success. Otherwise the last login request is replayed, falling
     * back to login() when none was recorded.
     */
    protected void onOpenSession(final boolean wasAlreadyOpened) {
        if (wasAlreadyOpened) {
            // Force a binding once the account is older than the configured period
            long duration = System.currentTimeMillis() - getSession().getFirstLoginMillis();
            if (enableForceBinding && duration > this.forceBindingAfterMillis) {
                forceBindingFlag = true;
                bind();
            } else {
                onLoginSuccess(getSession());
            }
        } else {
            // No recorded type means no login was requested through login(type, parameters), so
            // login() runs with its initialization check.
            if (tempAccountType == null) {
                login();
            } else {
                login(tempAccountType, tempParameters);
            }
        }
    }

    /**
     * Refreshes social user data for social sessions before asking for social binding info;
     * non-social sessions go straight to bindSocialInfo(false). A null session does nothing.
     */
    private void checkSocialInfo(final CGLoginSession session){
        if(session == null){
            return;
        }

        if(!session.getAccountType().getGroup().equals(CGAccountType.Group.Social)){
            bindSocialInfo(false);
        }else {
            // The social type is lower-cased with the default locale and added to the response as
            // "social_type" before the presenter stores it; an exception here is only printed, and
            // bindSocialInfo is then skipped.
            CGDataControl.socialUserUpdate(session.getAccountType().getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        jsonObject.put("social_type", session.getAccountType().getSocialType().toLowerCase(Locale.getDefault()));
                        presenter.socialUserInfoUpdate(jsonObject);
                        bindSocialInfo(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(CGError error) {
                    // A failed refresh still asks for binding info, so the delegate hears about
                    // social info either way.
                    bindSocialInfo(false);
                }
            });
        }
    }

    /**
     * Saves the fpid as the recent user, updates the session key only when the session has one,
     * and records the login. Platform-group sessions are not reported here: they go on to
     * tryBindElseLogin with Google. Other groups reach the delegate, get a social refresh and, if
     * enabled, a welcome popup after 2000 ms on the main looper.
     */
    protected void onLoginSuccess(CGLoginSession loginSession) {
        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(),"CONTEXT_UTILS_RECENTLY_USERID",loginSession.getFpid());
        if (!TextUtils.isEmpty(loginSession.getSessionKey())) {
            ContextConstantUtils.setSessionKey(loginSession.getSessionKey());
        }

        CGDataControl.logUserLogin(loginSession.getFpid());
        if (loginSession.getAccountType().getGroup().equals(CGAccountType.Group.Platform)) {
            tryBindElseLogin(CGAccountType.Google);
        } else {
            VerificationUtils.FunctionSendToPc("result","onLoginSuccess:" + loginSession.toJsonString(),1);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.w)
                    .methodName("login-success")
                    .eTag("login-success-global")
                    .logs("login-success-global")
                    .build());
            delegate.onLoginSuccess(loginSession);
            checkSocialInfo(loginSession);
            if (enableWelcomeMessage) {
                // Posted to the main looper because the popup is a view operation and this hook
                // may run on another thread; the 2 s delay lets the game react to onLoginSuccess
                // first.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoginWelcome();
                    }
                }, 2000);
            }
        }
    }

    public void onLoginError(CGError error) {
        onDelegateLoginError(error);
    }

    /**
     * Skips both the verification report and the callback when no delegate is set, unlike most
     * other hooks here.
     */
    public void onDelegateLoginError(CGError error) {
        if (delegate != null) {
            VerificationUtils.FunctionSendToPc("result","onLoginError:" + error.toJsonString(),0);
            delegate.onLoginError(error);
        }
    }

    /**
     * Tells the delegate about the auto-login first, clears the local CGID data, then verifies the
     * code with "cg_code" and "cg_social_id". The "cgid_info" object of the reply becomes a
     * CGIDInfoBean that is stored and followed by an unread-message check.
     */
    protected void onCgidAutoLogin(String cgid, String cgCode, String cgidNotificationStatus) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                .module(CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("onCgidAutoLogin")
                .logs(String.format("onCgidAutoLogin cgid:%s,cgcode:%s",cgid,cgCode))
                .build());
        // the callers hand the account's fpid as the third value
        delegate.onCgIdAutoLogin(cgid, cgCode, cgidNotificationStatus);

        CGIdHelper.getInstance().clearLocalCGidInfo();

        final HashMap<String, String> params = new HashMap<>();
        params.put("cg_code",cgCode);
        params.put("cg_social_id",cgid);
        CGIDRequest.checkCode(params, new CGIDRequest.Callback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject jsonObject = object.getJSONObject("cgid_info");
                    CGIDInfoBean bean = CGIDCommonUtils.getCgidInfoForJson(jsonObject);
                    // A switch notice goes out only when the helper holds a non-empty cgid that
                    // differs from the one just verified, with the bean serialized by Gson; an
                    // empty or equal id skips it.
                    if(!TextUtils.isEmpty(CGIdHelper.getInstance().getCgid()) && !cgid.equals(CGIdHelper.getInstance().getCgid())){
                        CGIdHelper.getInstance().CaltaNixCgidSwitch(new Gson().toJson(bean));
                    }
                    CGIdHelper.getInstance().setLocalCGIDInfo(bean);
                    CGIdHelper.getInstance().unreadMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes social info, then reports the bind. A bind started by onOpenSession is reported as
     * onLoginSuccess instead, since the game was waiting for a login.
     */
    protected void onBindAccountSuccess(CGLoginSession session) {
        checkSocialInfo(session);
        if (forceBindingFlag) {
            forceBindingFlag = false;
            VerificationUtils.FunctionSendToPc("result","onLoginSuccess:" + session.toJsonString(),1);
            delegate.onLoginSuccess(session);
        } else {
            VerificationUtils.FunctionSendToPc("result","onBindAccountSuccess:" + session.toJsonString(),1);
            delegate.onBindAccountSuccess(session);
        }
    }

    protected void onBindAccountError(CGError error) {
        // A forced bind that fails does not block the player: the flag is reset and the current
        // session is reported as a login success.
        if (forceBindingFlag) {
            forceBindingFlag = false;
            VerificationUtils.FunctionSendToPc("result","onLoginSuccess:" + getSession().toJsonString(),1);
            delegate.onLoginSuccess(getSession());
        } else {
            VerificationUtils.FunctionSendToPc("result","onBindAccountError:" + error.toJsonString(),0);
            delegate.onBindAccountError(error);
        }
    }

    protected void onResetPasswordPending(String fpid) {
        // fpid is the value read from the reset response.
        VerificationUtils.FunctionSendToPc("result","onResetPasswordPending:" + fpid,1);
        delegate.onResetPasswordPending(fpid);
    }

    protected void onResetPasswordError(CGError error) {
        VerificationUtils.FunctionSendToPc("result","onResetPasswordError:" + error.toJsonString(),0);
        delegate.onResetPasswordError(error);
    }

    /**
     * Runs after logout has torn down the session. It removes the recent user id, records the
     * logout, wipes the saved login parameters and resets the current user. The delegate is called
     * last, so it sees fully cleared state.
     */
    protected void onLogout() {
        LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(),"CONTEXT_UTILS_RECENTLY_USERID");
        CGDataControl.logUserLogout();
        VerificationUtils.FunctionSendToPc("result","onLogout",1);
        clearLoginStatus();
        ContextConstantUtils.getCurrentUser().reset();
        delegate.onLogout();
    }

    public void onCloseUserCenter() {
        VerificationUtils.FunctionSendToPc("result","onCloseUserCenter",1);
        delegate.onCloseUserCenter();
    }

    /**
     * Maps leaving the main login screen to a LoginCancel login error; nothing is reported without
     * a delegate.
     */
    public void backOnmainLoginUI() {
        if (delegate != null) {
            CGError error = CGError.LoginCancel;
            VerificationUtils.FunctionSendToPc("result","onLoginError:" + error.toJsonString(),0);
            delegate.onLoginError(error);
        }
    }

    @Override
    public CGLoginSession getSession() {
        return CGLoginSession.getInstance();
    }

    /**
     * Runs queued jobs on the calling thread until poll returns null, so jobs added during a run
     * also run in this call.
     */
    public void runJobsInQueue() {
        while (true) {
            JobQueue.Job job = (JobQueue.Job) jobQueue.poll();
            if (job == null) {
                break;
            }
            job.run();
        }
    }

    /**
     * Shows a slide-in banner at the top of the current activity with the first "{}" placeholders
     * of the localized text replaced by an identifier that depends on the account group. It
     * returns silently when there is no activity, window, text, open session or account type, or
     * when the activity is finishing.
     */
    private void showLoginWelcome() {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            Log.w(LOG_TAG, "Could not get current active window.");
            return;
        }

        // Inflates with the activity's base context and a null parent, so the popup view has no
        // layout parent.
        Context context = activity.getBaseContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_login_welcome"), null);
        String welcomeMsg = LanguageResourceUtils.getStringBean().fp__account_login_welcome;
        CGSessionBase currentSession = getSession();
        if (currentSession.isOpened() && currentSession.getAccountType() != null) {
            TextView welcomeMsgTextView = (TextView) popupView.findViewById(ResourceUtils.getId(activity, "fp__account_login_welcome_msg"));
            if (welcomeMsg != null) {
                // Social shows the sns name plus the account type name in parentheses, or the fpid
                // without a name; Mobile shows the number, Email the address, Express the fpid.
                // Other groups keep the text unchanged and log UnknownAccountType. Example: "Hi
                // {}" for Express fpid "42" gives "Hi 42".
                switch (currentSession.getAccountType().getGroup()) {
                    case Social:
                        if (currentSession.getSnsName() == null) {
                            welcomeMsg = welcomeMsg.replaceAll("\\{\\}", currentSession.getFpid());
                        } else {
                            // quoteReplacement makes "$" and "\" in the sns name literal in the
                            // replaced text.
                            welcomeMsg = welcomeMsg.replaceAll("\\{\\}",
                                    Matcher.quoteReplacement(currentSession.getSnsName()
                                            + " ("
                                            + currentSession.getAccountType().name() + ")"));
                        }
                        break;
                    case Mobile:
                        welcomeMsg = welcomeMsg.replaceAll("\\{\\}", currentSession.getMobile());
                        break;
                    case Email:
                        welcomeMsg = welcomeMsg.replaceAll("\\{\\}", currentSession.getEmail());
                        break;
                    case Express:
                        welcomeMsg = welcomeMsg.replaceAll("\\{\\}", currentSession.getFpid());
                        break;
                    default:
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                                .subModule(CGBaseLogBean.GLOBAL_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .errorCode(CGError.UnknownAccountType.getErrCode())
                                .methodName("showLoginWelcome")
                                .eTag("get_available_account")
                                .logs("Error in showLoginWelcome(): Unknown login type.")
                                .build());
                        break;
                }

                welcomeMsgTextView.setText(welcomeMsg);
                final PopupWindow welcomePopup = new PopupWindow(popupView);
                welcomePopup.setWidth(LayoutParams.MATCH_PARENT);
                // Height is a fixed 200 pixels; width fills the parent.
                welcomePopup.setHeight(200);
                // With clipping off, the popup may be placed over the system bar area when
                // rect.top is used below.
                welcomePopup.setClippingEnabled(false);
                welcomePopup.setAnimationStyle(ResourceUtils.getStyleId(activity, "fp__account_login_welcome_popup_slide"));

                // new Handler() uses the current thread's looper; this runs on the main looper
                // because of the post in onLoginSuccess. The popup closes after 3000 ms only if it
                // is still showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (welcomePopup != null && welcomePopup.isShowing()) {
                            welcomePopup.dismiss();
                        }
                    }
                }, 3000);

                Rect rect = new Rect();
                // rect.top is the top of the visible display frame, below any status bar, and is
                // used as the y offset.
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                if (activity.isFinishing()) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.ACCOUNT_MODULE)
                            .module(CGBaseLogBean.ACCOUNT_MODULE)
                            .logLevel(CGLog.LogLevel.d)
                            .logs("show welcome error，activity is finishing.")
                            .build());
                    return;
                }

                // Anchored on the content view with Gravity.TOP at x 0, so the banner appears just
                // under the status bar.
                welcomePopup.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.TOP, 0,
                        rect.top);
            }
        }
    }

    /**
     * This getter and the ones after it return the flags set in initialize, or their defaults when
     * the config left them out.
     */
    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableFanpage() { return enableFanpage; }

    public String getFanpageUrl() { return fanpageUrl; }

    public boolean isEnableCheckSession() { return enableCheckSession; }

    /**
     * Removing LOGIN_PARAMS leaves confirmLogin nothing to replay until a login saves it again.
     */
    private void clearLoginStatus() {
        LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), LOGIN_PARAMS);
    }

    /**
     * True only when the config's user_privacy_policy object had "enable" set to true.
     */
    public boolean isPolicyEnable() {
        return policyEnable;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }
}
