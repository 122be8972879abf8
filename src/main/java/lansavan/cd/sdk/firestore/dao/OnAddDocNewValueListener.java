/*
 * Callback reporting only whether adding a new document value succeeded.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnAddDocNewValueListener {
    void onAddDocNEwValue(boolean isSuccess);

}
