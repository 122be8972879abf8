/*
 * A single callback that hands an implementation a Bundle of extras.
 */
package lansavan.cd.sdk;

import android.os.Bundle;

public interface UnityPlayerMethodImp {
    abstract public void onUnityPlayerMethod(Bundle extras);
}
