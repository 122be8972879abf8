/*
 * Callback that receives the outcome of a check-and-add operation as one of five results.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnCheckAddListener {
    void onCheckAdd(CheckResult checkResult);

    enum CheckResult{
        Success,
        Failed,
        Cancel,
        Exist,
        Unknown

    }
}
