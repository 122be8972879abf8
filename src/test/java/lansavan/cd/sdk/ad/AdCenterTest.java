/*
 * Checks that the AdCenter in the ad package, which is driven by the string ad-slot names Unity
 * passes ("null" here), reports nothing ready and answers a show request with onVideoFailed. The
 * center is bound to a launched activity through initUnityPlayer. It is torn down in the finally
 * block with onDestroy and BridgeHost.settle, so its callbacks do not outlive the test even when
 * an assertion fails.
 */
package lansavan.cd.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lansavan.cd.sdk.BridgeHost;

@RunWith(RobolectricTestRunner.class)
public class AdCenterTest {
    @Test
    public void unityDrivesTheOlderAdLayerByName() throws Exception {
        Activity activity = BridgeHost.launch(null).get();
        AdCenter ads = new AdCenter();
        ads.initUnityPlayer(activity, null);
        try {
            assertFalse(ads.IsRewardVideoSuc("null"));
            ads.ShowRewardVideo("null");
            assertEquals(1, BridgeHost.sent("onVideoFailed").size());
            assertEquals("", ads.GetRewardVideoReadyInfo());
            assertFalse(ads.IsInterstitialADSuc("null"));
        } finally {
            ads.onDestroy();
            BridgeHost.settle();
        }
    }
}
