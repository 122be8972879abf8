/*
 * Callback reporting whether a document deletion succeeded, as one boolean.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnDeleteDocListener {
    void onDeleteDoc(boolean isSucess);
}
