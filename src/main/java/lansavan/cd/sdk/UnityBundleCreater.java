/*
 * Fills one static Bundle describing a Unity SendMessage call; type and target are set once, while
 * method and argument are overwritten on each call.
 */
package lansavan.cd.sdk;

import android.os.Bundle;
import android.text.TextUtils;

public class UnityBundleCreater {

    private static Bundle mSend2UnityBundle;

    public enum UnityPlayerType
    {
        SendMessage
    }

    // Reuses one shared bundle: "1" is the receiving Unity object, "2" the method name, "3" its argument.
    public static Bundle getSend2UnityBundle(String unityFuncName, String unityFuncParameter) {
        // A null or empty method name, or a null argument, gives null; an empty argument string
        // still passes.
        if(TextUtils.isEmpty(unityFuncName) || unityFuncParameter == null) return null;

        if(mSend2UnityBundle == null) {
            mSend2UnityBundle = new Bundle();
            mSend2UnityBundle.putString("type", UnityPlayerType.SendMessage.toString());
            mSend2UnityBundle.putString("1", "(singleton)SDKManager");
        }
        mSend2UnityBundle.putString("2", unityFuncName);
        mSend2UnityBundle.putString("3", unityFuncParameter);

        // Every caller gets this same instance, so a later call changes a Bundle returned earlier.
        return mSend2UnityBundle;
    }
}
