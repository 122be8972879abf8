/*
 * Callback reporting whether a logout succeeded, through a single boolean flag.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnLogoutListener {
    void onLogout(boolean isSuccess);
}
