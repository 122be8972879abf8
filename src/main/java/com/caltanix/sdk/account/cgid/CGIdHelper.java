package com.caltanix.sdk.account.cgid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.cgid.bean.CGIDInfoBean;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CG-ID (the publisher's cross-game id): the CG-ID user known on this device, its web portal
 * (config "cgid_resource_url") and the events the game hears about them.
 */
public class CGIdHelper {
    private static final String STORAGE_KEY = "cgid_info";
    /**
     * Ties startActivityForResult to onActivityResult; it must differ from the host activity's
     * other request codes.
     */
    static final int PORTAL_REQUEST_CODE = 9301;
    private static final CGIdHelper instance = new CGIdHelper();

    private IDelegate delegate;
    private String resourceUrl;
    private String serverUrl;

    public interface IDelegate {
        void CaltaNixUIClose(int type);

        void CaltaNixUIShow(CGError error);

        void CaltaNixCgidInfo(String cgidInfoBeanStr);

        void CaltaNixCgidSwitch(String cgidInfoBeanStr);

        void CaltaNixCgidLogout(String fpId);

        void CaltaNixCgidUnreadCountRefreshed(int noticeUnreadCount, int vipchatUnreadCount);

        void CaltaNixCgidInited();
    }

    public static CGIdHelper getInstance() {
        return instance;
    }

    public void setDelegate(IDelegate delegate) {
        this.delegate = delegate;
    }

    String getServerUrl() {
        return serverUrl;
    }

    /**
     * Until this runs, showCGidUI reports SdkNotInstall and checkCode has no server url.
     */
    public void CaltaNixCgidInited(String resourceUrl, String serverUrl) {
        this.resourceUrl = resourceUrl;
        this.serverUrl = serverUrl;
        if (delegate != null) {
            delegate.CaltaNixCgidInited();
        }
    }

    public boolean isLogin() {
        // Reads storage on each call; nothing is cached in memory.
        return !TextUtils.isEmpty(getCgid());
    }

    public String getCgid() {
        CGIDInfoBean bean = getCgidInfoBean();
        return bean.cgid;
    }

    /**
     * The CG-ID user kept on this device; an empty bean when there is none.
     */
    public CGIDInfoBean getCgidInfoBean() {
        String saved = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), STORAGE_KEY, null);
        // Anything Gson maps to null still yields an empty bean, so callers never get null.
        CGIDInfoBean bean = saved == null ? null : new Gson().fromJson(saved, CGIDInfoBean.class);
        return bean != null ? bean : new CGIDInfoBean();
    }

    public void setLocalCGIDInfo(CGIDInfoBean bean) {
        // Saved before the delegate hears of it, so a delegate reading getCgidInfoBean already
        // sees the new user.
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), STORAGE_KEY, bean.toJsonString());
        if (delegate != null) {
            delegate.CaltaNixCgidInfo(bean.toJsonString());
        }
    }

    public void clearLocalCGidInfo() {
        // Unlike setLocalCGIDInfo, this tells the delegate nothing.
        LocalStorageUtils.wipe(ContextConstantUtils.getActiveContext(), STORAGE_KEY);
    }

    public void CaltaNixCgidSwitch(String cgidInfoBeanStr) {
        if (delegate != null) {
            delegate.CaltaNixCgidSwitch(cgidInfoBeanStr);
        }
    }

    /**
     * Tells the game the logged-in account is leaving, while its fpid is still known.
     */
    public void fpidLogout() {
        // Without a stored CG-ID no logout event is sent.
        if (delegate != null && isLogin()) {
            delegate.CaltaNixCgidLogout(ContextConstantUtils.getUserId());
        }
    }

    /**
     * Reports the unread counts the CG-ID user carries.
     */
    public void unreadMessage() {
        CGIDInfoBean bean = getCgidInfoBean();
        if (delegate != null && isLogin()) {
            // Counts are 0 when the stored user has none.
            delegate.CaltaNixCgidUnreadCountRefreshed(bean.notice_unread_count, bean.vipchat_unread_count);
        }
    }

    /**
     * Back in the foreground, the unread counts are told again.
     */
    public void appStatusChange(boolean foreground) {
        if (foreground) {
            unreadMessage();
        }
    }

    /**
     * Opens the CG-ID portal for the logged-in account; CaltaNixUIShow tells whether it opened.
     */
    public void showCGidUI() {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // With no activity or no portal url, nothing starts and the delegate hears SdkNotInstall.
        if (activity == null || TextUtils.isEmpty(resourceUrl)) {
            if (delegate != null) {
                delegate.CaltaNixUIShow(CGError.SdkNotInstall);
            }
            return;
        }
        Uri uri = Uri.parse(resourceUrl).buildUpon()
                .appendQueryParameter("fpid", ContextConstantUtils.getUserId())
                .appendQueryParameter("cgid", getCgid())
                .build();
        // Success is reported once this call returns; if it throws, CaltaNixUIShow is not called.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), PORTAL_REQUEST_CODE);
        if (delegate != null) {
            delegate.CaltaNixUIShow(null);
        }
    }

    /**
     * The portal closing hands back its result code as the close type.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host's own results pass by.
        if (requestCode == PORTAL_REQUEST_CODE && delegate != null) {
            // The raw result code, e.g. RESULT_OK is -1 and RESULT_CANCELED is 0.
            delegate.CaltaNixUIClose(resultCode);
        }
    }

    /**
     * The outcome of a CG-ID account switch ("1" done, "0" failed with the error).
     */
    public void sendMessageSwitchResult(String result, CGError error) {
        // Without a delegate the message is not even built.
        if (delegate == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            // The CG-ID stored at this moment, so after a switch it shows the new one only if it
            // was stored first.
            json.put("cgid", getCgid());
            if (error != null) {
                // The error goes in as a string, so it is nested text, not a JSON object.
                json.put("error", error.toJsonString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        delegate.CaltaNixCgidSwitch(json.toString());
    }
}
