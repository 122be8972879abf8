package lansavan.cd.sdk.caltanix;

import org.json.JSONObject;

/**
 * The CG SDK's answers to the bridge: the login gives the FPID ("" when it failed) with the
 * session, or the error, as JSON.
 */
public interface ICaltaNixResult {
    /**
     * Called for every login, including one after an account switch.
     */
    void onLogin(String fpid, JSONObject jsonObject);
}
