package coloring.color.number.happy.paint.art.drawing.puzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.caltanix.sdk.unity3d.CGCgidWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import lansavan.cd.sdk.BridgeHost;
import lansavan.cd.sdk.tools.TimerTools;

/** The player activity hands its activity results on to the CG SDK too: the CG-ID portal closing reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityResultTest {
    @After
    public void settle() throws Exception {
        BridgeHost.settle();
        // the bridge's one-second tick lives for the process; the next test class starts its own
        TimerTools.cancelTimer();
    }

    @Test
    public void portalClosingReachesTheGame() throws Exception {
        UnityPlayerActivity activity = BridgeHost.launch(null).get();
        List<JSONObject> received = new ArrayList<>();
        // Each delegate callback is parsed as JSON; a result that isn't JSON fails the test.
        CGCgidWrapper.setDelegate(result -> {
            try {
                received.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
        });
        CGCgidWrapper.startCgUI();
        // The portal must be started for a result; answering it with RESULT_CANCELED stands in for
        // the user closing it.
        ShadowActivity.IntentForResult portal = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(portal.intent, Activity.RESULT_CANCELED, null);
        BridgeHost.idle();
        // Other callbacks may come first; the close must be the latest one.
        JSONObject last = received.get(received.size() - 1);
        assertEquals("CaltaNixUIClose", last.getString("callbackFunctionName"));
    }
}
