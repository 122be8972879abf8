package com.caltanix.sdk.account;

/**
 * The presenter the account module talks to: the flows of IPeresenter plus the email password
 * reset and the account info.
 */
public interface GlobalIPresenter extends IPeresenter {

    void resetPassword(String email);

    /**
     * Takes the callback per call; setAccountInfoCallback keeps one instead.
     */
    void getAccountInfo(CGAccount.AccountInfoCallback callback);

    void setAccountInfoCallback(CGAccount.AccountInfoCallback callback);
}
