/*
 * Robolectric tests that drive each native ad screen from the host activity to its closing and
 * check what the ad layer reports along the way. Each test makes the ad layer start a screen,
 * builds that screen from the intent the host started, taps the ad, lets the main looper clock run
 * until the close button appears, and taps it. The listener tests compare the order of callbacks
 * recorded in one shared string, and the full-screen test looks for the click event in the
 * analytics log. The ad layer is torn down after each test and after each channel.
 */
package com.pl.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.adListener.AdmobOpenAdListener;
import com.evreNix.AdViewNetworksTest;
import com.evreNix.EvreNix;
import com.evreNix.utils.AdUtil;
import com.google.ana.FirebaseHelper;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pl.ads.view.AdmobOpenAdActivity;
import com.pl.ads.view.DIYFacebookActivity;
import com.pl.ads.view.FullAdmobActivity;
import com.pl.ads.view.DIYadsListener;
import com.pl.ads.view.FullFacebookActivity;
import com.pl.ads.view.FullMopubActivity;
import com.pl.ads.view.FullPubNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdScreensTest {
    /**
     * Host activity whose started intents are read back with shadowOf to find the screen the ad
     * layer opened.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each callback appends its name and a comma, so one assertion checks both which callbacks ran
     * and their order, e.g. "loaded,clicked,closed,".
     */
    private final StringBuilder events = new StringBuilder();
    private final DIYadsListener listener = new DIYadsListener() {
        @Override
        public void onAdsLoaded() {
            events.append("loaded,");
        }

        @Override
        public void onAdError() {
            events.append("error,");
        }

        @Override
        public void onAdClicked() {
            events.append("clicked,");
        }

        @Override
        public void onAdClosed() {
            events.append("closed,");
        }
    };

    @After
    public void tearDown() {
        EvreNix.onDestroy();
    }

    /**
     * Runs only the tasks already due on the main looper without moving its clock; delayed tasks
     * such as the close-button timer need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the ad asked for, taps the ad (0: its own view), waits for its close button and closes it. */
    private <T extends Activity> T openTapAndClose(Class<T> screen, int tapId, int closeSeconds) {
        // Takes the oldest intent the host started, so the ad layer's extras reach the screen
        // built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        FrameLayout ad = shown.findViewById(R.id.diy_container1);
        (tapId == 0 ? ad.getChildAt(0) : shown.findViewById(tapId)).performClick();
        View close = shown.findViewById(R.id.close_btn);
        // The close button starts hidden and must only become visible after closeSeconds of looper
        // time.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(closeSeconds));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Finishing proves that the close click ended the screen.
        assertTrue(shown.isFinishing());
        return shown;
    }

    @Test
    public void diyFacebookScreenShowsEveryAdAndReportsClosing() {
        // Asks for 3 ads, which is why the container must hold 3 children below.
        DIYFacebook ad = new DIYFacebook(activity, "fb-unit", 3, listener);
        ad.loadAds();
        idle();
        assertTrue(ad.isLoaded());
        ad.showAds(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DIYFacebookActivity shown = Robolectric.buildActivity(DIYFacebookActivity.class, intent).setup().get();
        LinearLayout ads = shown.findViewById(R.id.diy_container);
        assertEquals(3, ads.getChildCount());
        ads.getChildAt(1).performClick();
        // Two seconds pass before closing; this test taps close without checking its visibility
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.findViewById(R.id.close_btn).performClick();
        assertTrue(shown.isFinishing());
        // One click on the second ad gives exactly one clicked event, and no error event comes in
        // between.
        assertEquals("loaded,clicked,closed,", events.toString());
    }

    @Test
    public void openAdScreenShowsTheGameAndReportsClosing() {
        // An AppOpenAd with no overrides is enough for the screen to be shown.
        AppOpenAd openAd = new AppOpenAd() { };
        AdmobOpenAdActivity.show(activity, openAd, new AdmobOpenAdListener() {
            @Override
            public void onOpenAdShow() {
                events.append("shown,");
            }

            @Override
            public void onOpenAdClosed() {
                events.append("closed,");
            }
        });
        ActivityController<AdmobOpenAdActivity> controller = Robolectric.buildActivity(AdmobOpenAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(((TextView) controller.get().findViewById(R.id.game_info_name)).getText().toString().startsWith("Color by Number"));
        // a rotation recreates the screen over the same ad; a shape stands for an adaptive or vector launcher icon
        int icon = activity.getApplicationInfo().icon;
        activity.getApplicationInfo().icon = R.drawable.ad_text;
        AdmobOpenAdActivity shown = controller.recreate().get();
        activity.getApplicationInfo().icon = icon;
        // The shown callback runs once per creation of the screen, so recreating it gives a second
        // one.
        assertEquals("shown,shown,", events.toString());
        // Tapping the ad view finishes the screen and reports closed once.
        shown.findViewById(R.id.appOpenAdView).performClick();
        assertTrue(shown.isFinishing());
        assertEquals("shown,shown,closed,", events.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fullScreensShowTheAdAndReportClickAndClosing() throws Exception {
        // channel, its source's ad id, its screen, the view the player taps (0: the ad's own view)
        Object[][] screens = {
                {"fulladmob", "admob-unit", FullAdmobActivity.class, R.id.native_btn_title},
                {"fullfacebook", "fb-unit", FullFacebookActivity.class, R.id.diy_native_btn_title},
                {"fullmopub", "mopub-unit", FullMopubActivity.class, 0},
                {"fullpubnative", "app$zone-1", FullPubNativeActivity.class, R.id.native_btn_title},
        };
        // Analytics is started once for all channels; clicked() later looks for its events in the
        // log.
        FirebaseHelper.init(activity);
        for (Object[] screen : screens) {
            String channel = (String) screen[0];
            // Each channel gets a fresh init and a config holding only its own interstitial with
            // weight 1, so the interstitial that is shown can only come from that channel.
            EvreNix.init(activity, null, false);
            AdViewNetworksTest.configure("{\"interstitial\":[{\"channel\":\"" + channel + "\",\"adID\":\"" + screen[1]
                    + "\",\"weight\":1,\"ecpm\":1}]}");
            assertTrue(channel, EvreNix.isInterstitialReady());
            assertTrue(channel, EvreNix.showInterstitialAD());
            idle();
            // The log is cleared after showing, so clicked() only sees events from this channel's
            // tap.
            ShadowLog.clear();
            openTapAndClose((Class<? extends Activity>) screen[2], (Integer) screen[3], AdUtil.mNativeAdsCloseTime);
            assertTrue(channel, clicked(channel));
            // While the screen is closing the interstitial is not ready; the test expects it to be
            // ready again once the queued work has run.
            assertFalse(channel, EvreNix.isInterstitialReady());
            idle();
            assertTrue(channel, EvreNix.isInterstitialReady());
            // Torn down before the next channel's init so that channel starts from a clean state.
            EvreNix.onDestroy();
        }
    }

    /** Whether the ad layer reported a click on the channel's ad (its analytics event). */
    private static boolean clicked(String channel) {
        // Both the event name and the channel parameter must match, so a click logged for one
        // channel never counts for another.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.contains("tf_click_fba") && item.msg.contains("sdk_ad_channel=" + channel)) {
                return true;
            }
        }
        return false;
    }
}
