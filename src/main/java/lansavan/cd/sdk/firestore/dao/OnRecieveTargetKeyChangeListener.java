/*
 * Callback that receives a target key definition together with its associated untyped data.
 */
package lansavan.cd.sdk.firestore.dao;

import lansavan.cd.sdk.firestore.FirestoreTargetKeyDefine;

public interface OnRecieveTargetKeyChangeListener {
    void onRecieveTargetKeyChange(FirestoreTargetKeyDefine TargetKey, Object Data);
}
