/*
 * Reacts to a notification tap by launching the game's activity and passing the local_push_type
 * extra on as push_from; any failure is only logged.
 */
package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

public class GameStartRecevier extends BroadcastReceiver {
    public final String TAG = "UnityGameStartReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Null when the tapped intent carried no type, in which case a null push_from extra is
            // forwarded.
            String push_type = intent.getStringExtra("local_push_type");

            Class unityClass = SDKManager.getUnityPlayerActivityClass(context);
            if(unityClass != null) {
                Intent it = new Intent(context, unityClass);
                it.putExtra("push_from", push_type);
                // Required because the activity is started from a receiver's context, which has no
                // task of its own.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } else {
                LogCenter.e("get unity class failed");
            }
        } catch (Exception e) {
            Log.e(TAG, "launch game from local push failed: "+ e.getMessage());
        }
    }
}
