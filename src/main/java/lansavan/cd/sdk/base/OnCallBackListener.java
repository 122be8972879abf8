package lansavan.cd.sdk.base;

/**
 * One-string callback shared by the bridge and the older ad layer (com.calbetor, com.plugin).
 */
public interface OnCallBackListener {
    /**
     * Called with the whole answer as one string.
     */
    void onCallBack(String result);
}
