package com.caltanix.sdk.account;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the account presenter asks of the session side: open, check, authenticate and drop the
 * session.
 */
public abstract class CGSessionContainer {

    protected abstract void checkSessionToNet();

    /**
     * Returns nothing here, unlike CGSessionBase.toJsonString.
     */
    protected abstract void toJsonString();

    protected abstract void open();

    protected abstract void authenticate(CGAccountType accountType, Map<String, String> parameters);

    protected abstract void authenticate(CGAccountType accountType, Map<String, String> parameters, CGAccount.tryBind bindCallback, boolean isLogin);

    protected abstract void socialUserInfoUpdate(JSONObject user);

    protected abstract void updateGooglePGS(String playerId, String name, String email);

    /**
     * The only public member, so callers outside the package can drop the session.
     */
    public abstract void deActive();
}
