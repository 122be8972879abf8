/*
 * Turns each received broadcast into a local notification by handing its intent to
 * NotificationCenter, and prints any exception instead of letting it escape onReceive.
 */
package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartPushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            try {
                NotificationCenter.ShowNotification(context, intent);
            } catch (Exception e) {
                  e.printStackTrace();
            }
    }
}
