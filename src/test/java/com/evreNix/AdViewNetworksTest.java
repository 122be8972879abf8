/*
 * Drives each ad channel through the public EvreNix entry under Robolectric. Every helper tears
 * the ad layer down, inits it again on a new activity and feeds one config through configure. It
 * then moves the main looper on with tick and asserts readiness and show results for that channel.
 * The listener set in setUp writes rewarded outcomes into a shared buffer, and the static
 * bidThreads flag makes tick also wait in real time. Tests call the helpers one after another, so
 * each helper must start from a fresh init.
 */
package com.evreNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adListener.RewardedVideoListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ads.StandInAds;

/** Each ad network's views, made by AdViewFactory and loaded by the loader, through the ad layer's entry. */
@RunWith(RobolectricTestRunner.class)
public class AdViewNetworksTest {
    /**
     * rewardedAndInterstitial never registers a listener of its own, so it relies on the one from
     * setUp still reporting into this buffer after its own onDestroy and init.
     */
    private final StringBuilder rewards = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EvreNix.init(activity, null, false);
        EvreNix.setRewardedAdListener(new RewardedVideoListener() {
            @Override
            public void rewaredVideoReady() {
            }

            @Override
            public void rewaredVideoCompleted() {
                rewards.append("completed;");
            }

            @Override
            public void rewardVideoFailed() {
                rewards.append("failed;");
            }
        });
    }

    @After
    public void tearDown() {
        EvreNix.onDestroy();
        StandInAds.NO_FILL.clear();
        // The flag is static and outlives the test instance; leaving it set would slow every later
        // test's tick.
        bidThreads = false;
    }

    /** Config as the server would send it (its keys are hidden); the ad timer ticks once a second. */
    public static void configure(String adData) throws Exception {
        AdManager.mDataModel.parseData(new JSONObject(adData), false);
        AdManager.mDataModel.parseConfigConstant(new JSONObject("{\"adLoadTimeCD\":0}"));
        // Runs only after both parse calls, and the tick(1) that follows gives the timer its first
        // run on the new views.
        AdManager.createAdView();
        tick(1);
    }

    /** Set while Audience Network sources are used: they bid on a thread of their own. */
    private static boolean bidThreads;

    /**
     * Each loop step advances the Robolectric main looper clock by one second and runs the tasks
     * that fall due. With bidThreads set it also sleeps 250 ms of real time, so work on other
     * threads can post back. Example: tick(3) gives three one-second advances and, with bidThreads
     * set, 750 ms of real sleep.
     */
    static void tick(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (bidThreads) {
                Thread.sleep(250);
            }
        }
        // Runs whatever the last second or the other threads posted, without moving the clock
        // further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh start with one source in the rewarded and one in the interstitial place. */
    private void rewardedAndInterstitial(String channel, String rewardId, String interstitialId) throws Exception {
        EvreNix.onDestroy();
        EvreNix.init(Robolectric.buildActivity(Activity.class).setup().get(), null, false);
        rewards.setLength(0);
        configure("{\"rewardvideo\":[{\"channel\":\"" + channel + "\",\"adID\":\"" + rewardId + "\",\"weight\":1}],"
                + "\"interstitial\":[{\"channel\":\"" + channel + "\",\"adID\":\"" + interstitialId + "\",\"weight\":1}]}");
        // Both answers are ignored; they are asked once before the clock moves, and only the
        // checks after tick(3) are asserted.
        EvreNix.isRewardVideoReady();
        EvreNix.isInterstitialReady();
        tick(3);
        assertTrue(channel, EvreNix.isRewardVideoReady());
        assertTrue(channel, EvreNix.showRewardVideo());
        tick(1);
        // The buffer was emptied at the start of this helper, so this demands exactly one
        // completion and no failure from this channel's show.
        assertEquals(channel, "completed;", rewards.toString());
        assertTrue(channel, EvreNix.isInterstitialReady());
        assertTrue(channel, EvreNix.showInterstitialAD());
        // closing reloads the place
        tick(3);
        assertTrue(channel, EvreNix.isInterstitialReady());
    }

    /** The bottom banner, shown as the game asks, loads and reports itself ready. */
    private static void banner(String channel, String adId) throws Exception {
        // Because place starts over, the banner is the only configured place while readiness is
        // checked.
        place("banner", channel, adId);
        EvreNix.showBottomADBannar("bottom");
        tick(3);
        assertTrue(channel + " banner", EvreNix.isBannerReady());
    }

    /** The native banner and the native menu load on their own and report themselves ready. */
    private static void natives(String channel, String nativeId, String menuId) throws Exception {
        place("native", channel, nativeId);
        EvreNix.showNativeADBannar("bottom");
        tick(3);
        assertTrue(channel + " native", EvreNix.isNativeBannerReady());
        // A second fresh start: the native banner configured above is gone when the menu's
        // readiness is checked.
        place("native_menu", channel, menuId);
        tick(3);
        assertTrue(channel + " menu", AdManager.isNativeMenuReady_());
    }

    /** A fresh start with one source in one place. */
    private static void place(String place, String channel, String adId) throws Exception {
        EvreNix.onDestroy();
        EvreNix.init(Robolectric.buildActivity(Activity.class).setup().get(), null, false);
        configure("{\"" + place + "\":[{\"channel\":\"" + channel + "\",\"adID\":\"" + adId + "\",\"weight\":1}]}");
    }

    @Test
    public void banners() throws Exception {
        // The ids are passed as opaque strings, and each call starts over, so a failure message
        // names the channel that broke.
        banner("admob", "unit-banner");
        banner("applovinmax", "key$banner");
        banner("applovin", "key$zone");
        banner("chartboost", "app$sig$banner");
        banner("unity", "game$banner");
        banner("vungle", "app$banner");
        banner("fyber", "app$banner");
        banner("pangle", "app$banner");
    }

    @Test
    public void rewardedAndInterstitials() throws Exception {
        rewardedAndInterstitial("chartboost", "app$sig$rewarded", "app$sig$inter");
        rewardedAndInterstitial("helium", "app$sig$rewarded", "app$sig$inter");
        rewardedAndInterstitial("unity", "game$rewardedVideo", "game$video");
        rewardedAndInterstitial("ironsource", "key$rewarded", "key$inter");
        rewardedAndInterstitial("vungle", "app$rewarded", "app$inter");
        rewardedAndInterstitial("tapjoy", "key$rewarded", "key$inter");
        rewardedAndInterstitial("inmobi", "account$1001", "account$1002");
        rewardedAndInterstitial("fyber", "app$rewarded", "app$inter");
        rewardedAndInterstitial("adcolony", "app$rewarded", "app$inter");
        rewardedAndInterstitial("pangle", "app$rewarded", "app$inter");
        rewardedAndInterstitial("applovinmax", "key$rewarded", "key$inter");
        rewardedAndInterstitial("applovin", "key$rewarded", "key$inter");
        // Only the display run below comes after this entry is added to StandInAds.REWARDED.
        StandInAds.REWARDED.add("rewarded");
        rewardedAndInterstitial("display", "app$rewarded", "app$inter");
    }

    @Test
    public void admob() throws Exception {
        rewardedAndInterstitial("admob", "unit-rewarded", "unit-inter");
        natives("admob", "unit-native", "unit-menu");
        place("ingame", "admob", "unit-ingame");
        tick(3);
        assertTrue(AdManager.isInGameReady_());
        place("open", "admob", "unit-open");
        EvreNix.isOpenAdReady();
        tick(3);
        assertTrue(EvreNix.showOpenAd());
    }

    @Test
    public void facebook() throws Exception {
        // Set before the first helper so every tick in this test also waits in real time; tearDown
        // clears it.
        bidThreads = true;
        rewardedAndInterstitial("facebook", fbId("rewarded"), fbId("inter"));
        banner("facebook", fbId("banner"));
        natives("facebook", fbId("native"), fbId("menu"));
        place("ingame", "facebook", fbId("ingame"));
        tick(3);
        assertTrue(AdManager.isInGameReady_());
        place("interstitialvideo", "facebook", fbId("video"));
        EvreNix.isAdReady("interstitialvideo");
        tick(3);
        assertTrue(EvreNix.isAdReady("interstitialvideo"));
    }

    /** Audience Network sources name their placement and say whether they bid, as JSON. */
    private static String fbId(String placement) {
        // Quotes are escaped twice because the result is spliced inside a JSON string by
        // configure. For example, fbId("banner") yields {\"placementID\":\"banner\",...}, and
        // after parsing, the adID holds the plain JSON text {"placementID":"banner",...}.
        return "{\\\"placementID\\\":\\\"" + placement + "\\\",\\\"appID\\\":\\\"app\\\",\\\"customID\\\":\\\"c\\\",\\\"isHeaderBidding\\\":true}";
    }

    @Test
    public void mopub() throws Exception {
        rewardedAndInterstitial("mopub", "unit-rewarded", "unit-inter");
        banner("mopub", "unit-banner");
        natives("mopub", "unit-native", "unit-menu");
    }

    @Test
    public void pubnative() throws Exception {
        // Only the interstitial place is configured here; the ready call's answer is ignored and
        // the show result is what is asserted.
        place("interstitial", "pubnative", "app$inter");
        EvreNix.isInterstitialReady();
        tick(3);
        assertTrue(EvreNix.showInterstitialAD());
        banner("pubnative", "app$banner");
    }
}
