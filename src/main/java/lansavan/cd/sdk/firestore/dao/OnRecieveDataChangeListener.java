/*
 * Callback that receives changed data as a map from string keys to values.
 */
package lansavan.cd.sdk.firestore.dao;

import java.util.Map;

public interface OnRecieveDataChangeListener {
    void onRecieveDataChange(Map<String, Object> data);
}
