/*
 * Keeps the removal state of the logged-in account in one process-wide instance.
 * setAccountRemovalStatus maps the numeric status of an account-info reply to the shared static
 * enum and keeps the parsed detail, and logout puts both back to their starting values.
 * revokeAccountRemoval posts a request with the current user id and session key. A reply goes
 * through the same mapping before an AccountRemovalBean reaches the caller, and a failure fills
 * the bean with Unknown and -99 instead. Revoke results passed to onRevokeAccountRemovalCallback
 * go to the Delegate when one is set.
 */
package com.caltanix.sdk.account.removal.global;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.RequestHelper;
import com.caltanix.sdk.account.removal.AccountRemovalBean;
import com.caltanix.sdk.account.removal.CGAccountRemovalDetailInfo;
import com.caltanix.sdk.account.removal.CGAccountRemoveGeneralStatus;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The removal (deletion) state of the logged-in account, as the account info reports it
 * ("account_remove_status", "account_remove_detail"), and the revoking of a pending removal.
 */
public class CGRemoveAccountManager {
    private static final String LOG_TAG = "CGRemoveAccountManager";
    private static final CGRemoveAccountManager instance = new CGRemoveAccountManager();
    /**
     * Static and public, so it is shared by every user of the class; it starts as Unknown and
     * logout sets it back to Unknown.
     */
    public static CGAccountRemoveGeneralStatus removeStatusCodeGeneral = CGAccountRemoveGeneralStatus.Unknown;

    private Delegate delegate;
    private CGAccountRemovalDetailInfo detailInfo;

    public interface Delegate {
        void onRevokeAccountRemovalCallback(AccountRemovalBean bean);
    }

    public interface RemovalCallBack {
        void callback(AccountRemovalBean bean);
    }

    public static CGRemoveAccountManager getInstance() {
        return instance;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    /** The game's listener for revoke results; while it is set, each login also reads the removal state. */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Status 1 is a removal under way, 0 none.
     */
    public synchronized void setAccountRemovalStatus(JSONObject data) {
        // A missing field reads as -1. Worked mapping: 1 gives Removing, 0 gives Normal, and -1, 2
        // or any other value gives Unknown.
        int status = data.optInt("account_remove_status", -1);
        removeStatusCodeGeneral = status == 1 ? CGAccountRemoveGeneralStatus.Removing
                : status == 0 ? CGAccountRemoveGeneralStatus.Normal : CGAccountRemoveGeneralStatus.Unknown;
        // A reply without a detail object clears the previous detail, so the status and the detail
        // always come from the same reply.
        JSONObject detail = data.optJSONObject("account_remove_detail");
        detailInfo = detail == null ? null : CGAccountRemovalDetailInfo.createInfoFormString(detail.toString());
    }

    public synchronized CGAccountRemovalDetailInfo getAccountRemovalDetailInfo() {
        return detailInfo;
    }

    public synchronized void logout() {
        removeStatusCodeGeneral = CGAccountRemoveGeneralStatus.Unknown;
        detailInfo = null;
    }

    public void onRevokeAccountRemovalCallback(AccountRemovalBean bean) {
        if (delegate != null) {
            delegate.onRevokeAccountRemovalCallback(bean);
        }
    }

    /**
     * Asks the passport to stop the pending removal of the logged-in account.
     */
    public void revokeAccountRemoval(final RemovalCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "revoke_account_removal");
        params.put("fpid", ContextConstantUtils.getUserId());
        params.put("session_key", ContextConstantUtils.getSessionKey());
        // The bean is built before the request so both answer paths fill and hand over the same
        // object; its fpid is taken at send time, and callBack must be non-null because each path
        // calls it.
        final AccountRemovalBean bean = new AccountRemovalBean();
        bean.fpid = ContextConstantUtils.getUserId();
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // The shared state is updated first, so the bean's general status is the one just
                // mapped from this reply.
                setAccountRemovalStatus(data);
                bean.accountRemoveGeneralStatus = removeStatusCodeGeneral;
                // The raw code falls back to -99 here, not -1 as in the mapping, so a reply
                // without the field gives Unknown with raw code -99.
                bean.accountRemoveStatus = data.optInt("account_remove_status", -99);
                callBack.callback(bean);
            }

            @Override
            public void onError(CGError error) {
                // This uses the same -99 as a reply that lacks the field; only the error field
                // tells the two apart.
                bean.accountRemoveGeneralStatus = CGAccountRemoveGeneralStatus.Unknown;
                bean.accountRemoveStatus = -99;
                bean.error = error;
                callBack.callback(bean);
            }
        });
    }

    /**
     * The user center would show the new state; it is not in this project, so this only logs.
     */
    public void reloadDDUserCenter() {
        reportToRum("reloadDDUserCenter");
    }

    public void reportToRum(String message) {
        reportToRum(message, null, null);
    }

    public void reportToRum(String message, String methodName, CGError error) {
        // Builds one rum-type entry tagged with this class and the account module. It logs at
        // debug level with error code 0 when there is no error, and at error level with that
        // error's code otherwise.
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(error == null ? CGLog.LogLevel.d : CGLog.LogLevel.e)
                .methodName(methodName)
                .errorCode(error == null ? 0 : error.getErrCode())
                .logs(message)
                .build());
    }
}
