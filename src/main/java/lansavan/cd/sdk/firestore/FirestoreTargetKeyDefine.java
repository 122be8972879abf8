/*
 * Groups a collection name, a document name and a key with the listener whose callback receives
 * this object along with data.
 */
package lansavan.cd.sdk.firestore;

import lansavan.cd.sdk.firestore.dao.OnRecieveTargetKeyChangeListener;

public class FirestoreTargetKeyDefine {
    /**
     * Stores each argument as given; none is checked for null.
     */
    public FirestoreTargetKeyDefine(String CollectionName,String DocumentName,String Key,OnRecieveTargetKeyChangeListener Listener){
        this.CollectionName=CollectionName;
        this.DocumentName=DocumentName;
        this.Key=Key;
        this.Listener=Listener;
    }
    public String CollectionName;
    public String DocumentName;
    public String Key;
    public OnRecieveTargetKeyChangeListener Listener;

}
