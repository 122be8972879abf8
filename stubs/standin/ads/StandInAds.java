package standin.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in helper, not part of any ad network: the behaviour the ad-network stand-ins in
 * stubs/ share. An ad unit with a non-empty id fills unless a test has put its id in NO_FILL;
 * every network answer is posted to the main thread, as the networks' SDKs answer.
 */
public final class StandInAds {
    /** Ad unit ids that have no fill (only tests add to it). */
    public static final Set<String> NO_FILL = ConcurrentHashMap.newKeySet();
    /** Rewarded ad units whose ads the user closes before the end, so no reward (only tests add to it). */
    public static final Set<String> CLOSED_EARLY = ConcurrentHashMap.newKeySet();
    /** Placements the stand-in servers configure as rewarded video where the network decides the type (display.io). */
    public static final Set<String> REWARDED = ConcurrentHashMap.newKeySet();
    /** Price the stand-in networks bid, in the unit each network reports (USD CPM or cents). */
    public static volatile double bidPrice = 1.0;

    private StandInAds() {
    }

    public static boolean fills(String id) {
        return id != null && !id.isEmpty() && !NO_FILL.contains(id);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
