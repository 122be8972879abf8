/*
 * Robolectric tests of the AppLovin MAX ad flow through SDKManager: full-screen loading, showing
 * and rewards, the banner, retries, consent, settings and the persisted local config.
 * StandInAds.NO_FILL makes loads of the listed ad-unit ids fail, and StandInAds.CLOSED_EARLY makes
 * those reward ads close before the end. Both sets are static and are cleared after each test,
 * following BridgeHost.settle. startAds launches the activity, calls StartAdLogic and idles so the
 * first loads complete. Time-based retries are driven by advancing the main looper's clock.
 */
package lansavan.cd.sdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import coloring.color.number.happy.paint.art.drawing.puzzle.UnityPlayerActivity;
import lansavan.cd.sdk.BridgeHost;
import lansavan.cd.sdk.SDKManager;
import standin.ads.StandInAds;

@RunWith(RobolectricTestRunner.class)
public class AdCenterTest {
    private static SDKManager sdk() {
        return SDKManager.getInstance();
    }

    @After
    public void clearStandIn() throws Exception {
        BridgeHost.settle();
        // The sets outlive the test, so any id a test added would otherwise keep failing in the
        // next one.
        StandInAds.NO_FILL.clear();
        StandInAds.CLOSED_EARLY.clear();
    }

    private static Activity startAds() throws Exception {
        Activity activity = BridgeHost.launch(null).get();
        sdk().StartAdLogic();
        BridgeHost.idle();
        return activity;
    }

    @Test
    public void fullScreenAdsLoadShowAndReward() throws Exception {
        BridgeHost.launch(null);
        // Nothing loads before StartAdLogic is called.
        assertFalse(sdk().IsRewardVideoSuc("null"));
        sdk().StartAdLogic();
        BridgeHost.idle();
        assertTrue(sdk().IsInterstitialADSuc("null"));
        assertTrue(sdk().IsRewardVideoSuc("null"));

        sdk().ShowInterstitialAD("null", 100, 0);
        BridgeHost.idle();
        assertTrue("a closed interstitial loads the next", sdk().IsInterstitialADSuc("null"));

        // A reward video watched to the end sends onVideoComplete once, and a new one is loaded
        // right after.
        sdk().ShowRewardVideo("null");
        BridgeHost.idle();
        assertEquals(1, BridgeHost.sent("onVideoComplete").size());
        assertTrue(sdk().IsRewardVideoSuc("null"));
    }

    @Test
    public void rewardOnlyWhenWatchedToTheEnd() throws Exception {
        // A reward ad closed early sends neither onVideoComplete nor onVideoFailed.
        StandInAds.CLOSED_EARLY.add(AdConst.getNormalRVID());
        startAds();
        sdk().ShowRewardVideo("null");
        BridgeHost.idle();
        assertTrue(BridgeHost.sent("onVideoComplete").isEmpty());
        assertTrue(BridgeHost.sent("onVideoFailed").isEmpty());
    }

    @Test
    public void adsNotReadyFailAndRetryLater() throws Exception {
        StandInAds.NO_FILL.addAll(Arrays.asList(AdConst.getNormalIVID(), AdConst.getNormalRVID()));
        startAds();
        assertFalse(sdk().IsInterstitialADSuc("null"));
        sdk().ShowInterstitialAD("null", 100, 0);
        // The interstitial show is not asserted on, while the reward show sends onVideoFailed
        // once.
        sdk().ShowRewardVideo("null");
        assertEquals(1, BridgeHost.sent("onVideoFailed").size());

        // The first failed load is retried 2 s later.
        StandInAds.NO_FILL.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sdk().IsInterstitialADSuc("null"));
        assertTrue(sdk().IsRewardVideoSuc("null"));
    }

    @Test
    public void bannerAttachesToTheContentAndHides() throws Exception {
        ActivityController<UnityPlayerActivity> controller = BridgeHost.launch(null);
        Activity activity = controller.get();
        // The banner is requested before ads start; the request is remembered and the banner is
        // shown once it loads.
        sdk().ShowBottomADBannar("home");
        sdk().StartAdLogic();
        BridgeHost.idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added as the last child of the content view.
        MaxAdView banner = (MaxAdView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(sdk().IsBannerSuc());
        assertEquals("shown once loaded, as asked before", View.VISIBLE, banner.getVisibility());
        // The reported height is 50 dp converted to pixels.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50), sdk().GetAdaptiveBannerHeight());

        // Pausing the activity hides the banner and resuming shows it again.
        controller.pause();
        assertEquals(View.GONE, banner.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // HiddenAllAds hides the banner and stops its auto-refresh, and later resumes do not bring
        // it back.
        sdk().HiddenAllAds();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isAutoRefreshing());
        controller.pause().resume();
        assertEquals("a hidden banner stays hidden", View.GONE, banner.getVisibility());
    }

    @Test
    public void consentGdprAndSettingsReachMax() throws Exception {
        // A German locale makes the user count as GDPR; the en-rUS run at the end flips this to
        // false.
        RuntimeEnvironment.setQualifiers("de-rDE");
        Activity activity = startAds();
        assertTrue(sdk().IsGDPRUser());

        sdk().SetPersonalizedAds(true);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        // SetPersonalizedAds(true) grants consent, and the negative button in the consent dialog
        // withdraws it again.
        sdk().ShowUMPConsentView();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BridgeHost.idle();
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));

        sdk().SetB2BFlag(true);
        // The B2B flag reaches MAX as the extra parameter "b2b" set to the string "true".
        assertEquals("true", AppLovinSdk.getInstance(activity).getSettings().getExtraParameters().get("b2b"));
        // Only "ApplovinMediationDebugger" opens the debugger; "Other" is ignored, so the show
        // count is 1.
        sdk().TriggerDebug("ApplovinMediationDebugger");
        sdk().TriggerDebug("Other");
        assertEquals(1, AppLovinSdk.getInstance(activity).getMediationDebuggerShows());

        RuntimeEnvironment.setQualifiers("en-rUS");
        startAds();
        assertFalse(sdk().IsGDPRUser());
    }

    @Test
    public void failInfoIsSentOnlyWhileAsked() throws Exception {
        StandInAds.NO_FILL.add(AdConst.getNormalIVID());
        BridgeHost.launch(null);
        // Takes a baseline, because the FA log may already hold entries from the launch.
        int before = failEvents();
        sdk().OpenSendAdFailInfoEvent();
        sdk().StartAdLogic();
        BridgeHost.idle();
        // The failed interstitial load logs exactly one failure event while reporting is on.
        assertEquals(before + 1, failEvents());

        sdk().CloseSendAdFailInfoEvent();
        // The interstitial id is still in NO_FILL, so the 2 s retry fails again; with reporting
        // closed, no event is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before + 1, failEvents());
    }

    /** Ad load failures logged to Firebase Analytics (its stand-in logs each event). */
    private static int failEvents() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // Counts matching entries by their message prefix under the FA tag.
            if (item.msg.startsWith("Logging event: e_adLoadFailed_fba")) n++;
        }
        return n;
    }

    @Test
    public void localConfigIsKeptForTheNextStart() throws Exception {
        BridgeHost.launch(null);
        sdk().SetAdLocalConfig(true, "3", "24", "{\"level_end\":2}");
        // Saving the config does not start loading within this run.
        assertFalse(sdk().IsRewardVideoSuc("null"));

        // Read back at the next start: ads then load without waiting for StartAdLogic.
        BridgeHost.launch(null);
        // The next launch reads the saved config back with IsInstantLoad set, so the reward video
        // loads without StartAdLogic.
        assertTrue(AdConst.IsInstantLoad);
        assertTrue(sdk().IsRewardVideoSuc("null"));
    }
}
