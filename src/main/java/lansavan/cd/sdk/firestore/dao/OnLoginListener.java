package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.auth.FirebaseUser;

/**
 * Callback for a Firebase Auth sign-in.
 */
public interface OnLoginListener {
    /**
     * Receives the signed-in user, or null and the reason the sign-in failed.
     */
    void onLogin(FirebaseUser user, String reason);
}
