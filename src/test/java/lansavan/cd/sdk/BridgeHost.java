package lansavan.cd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import coloring.color.number.happy.paint.art.drawing.puzzle.UnityPlayerActivity;
import lansavan.cd.sdk.sqlite.SqliteCenter;

/**
 * Test helper: starts the bridge as the program does (a fresh SDKManager, the launcher activity)
 * and reads what reached Unity.
 */
public class BridgeHost {
    /** A bridge that no activity has started yet. */
    public static void reset() throws Exception {
        // Clearing the singletons makes the next getInstance build fresh ones, as at a real start.
        setStatic(SDKManager.class, "mSDKManager", null);
        setStatic(SqliteCenter.class, "mSqliteCenter", null);
        setStatic(SqliteCenter.class, "mStringCache", null);
        // The MAX stand-in keeps one rewarded ad per unit for the process, as the SDK does.
        Field rewarded = MaxRewardedAd.class.getDeclaredField("instances");
        rewarded.setAccessible(true);
        ((Map<?, ?>) rewarded.get(null)).clear();
        // These statics outlive the singleton and would otherwise carry the last test's Unity
        // state and FPID.
        SDKManager.UnityInitFlag = false;
        SDKManager.FPID = "";
        UnityPlayer.sentMessages.clear();
    }

    public static ActivityController<UnityPlayerActivity> launch(Intent intent) throws Exception {
        reset();
        // The server must be up before the activity, since the start sends its requests at once.
        standin.publisher.PublisherServer.start();
        // A device has an id, which the CG SDK's guest login sends.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        // Runs the work the start posted to the main looper before the caller looks.
        idle();
        return controller;
    }

    /**
     * Lets the CG SDK's requests of the start (login, account info) finish, so that none answers
     * into a later test: runs the main looper until the stand-in server has had no new request for
     * 200 ms.
     */
    public static void settle() throws Exception {
        // Starting at -1 keeps the first round from counting as quiet.
        int seen = -1;
        // Four unchanged rounds of 50 ms make the 200 ms; after 100 rounds, about 5 s of sleep, it
        // gives up and returns anyway.
        for (int quiet = 0, i = 0; quiet < 4 && i < 100; i++) {
            idle();
            Thread.sleep(50);
            int now = standin.publisher.PublisherServer.received().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        // Delivers callbacks posted by the last answers.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of each message sent to Unity's method, in order. */
    public static List<String> sent(String method) {
        List<String> args = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Index 1 holds the method and index 2 its argument.
            if (m[1].equals(method)) {
                args.add(m[2]);
            }
        }
        return args;
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
