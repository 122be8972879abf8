/*
 * Vibrates the device once for a given time through the system Vibrator service, choosing the API
 * by platform level.
 */
package lansavan.cd.sdk.vibrator;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorCenter {
    private Vibrator getVibrator(Activity activity) {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean hasVibrator(Activity activity) {
        Vibrator vibrator = getVibrator(activity);
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * Vibrates for the given milliseconds; does nothing on a device without a vibrator.
     */
    public void vibrate(Activity activity, int milliseconds) {
        // Zero or negative lengths are skipped, since createOneShot throws
        // IllegalArgumentException for them.
        if (!hasVibrator(activity) || milliseconds <= 0) {
            return;
        }
        Vibrator vibrator = getVibrator(activity);
        // VibrationEffect exists from API 26, so older devices take the plain millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
