package com.evreNix;

import static com.evreNix.AdViewNetworksTest.configure;
import static com.evreNix.AdViewNetworksTest.tick;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evreNix.utils.AdUtil;
import com.evreNix.view.adView.AdViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.StandInAds;

/** The loader's rules over several views of one place: bids and prices order the tiers, a tier that fails or times out hands on to the next. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderRulesTest {
    /**
     * With ecpm 5 ironsource sits in a higher tier than tapjoy at 1; the "high" and "low" suffixes
     * are what the tests replace.
     */
    private static final String IRONSOURCE = "{\"channel\":\"ironsource\",\"adID\":\"key$high\",\"ecpm\":5,\"subloader\":\"a\"}";
    private static final String TAPJOY = "{\"channel\":\"tapjoy\",\"adID\":\"key$low\",\"ecpm\":1,\"subloader\":\"b\"}";

    @Before
    public void setUp() {
        // the one-second tick is process-wide: an earlier test's tick died with its looper
        lansavan.cd.sdk.tools.TimerTools.cancelTimer();
        // A new activity each time, since the tests call setUp again partway through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EvreNix.init(activity, null, false);
        // one filled ad ends the chain, so the tiers that were loaded show
        AdUtil.mLoadMoreIntAd = 0;
    }

    @After
    public void tearDown() {
        EvreNix.onDestroy();
        StandInAds.NO_FILL.clear();
        StandInAds.bidPrice = 1.0;
        // Puts back the static settings the tests change, so later tests in the process start from
        // them.
        AdUtil.mLoadMoreIntAd = 1;
        AdUtil.mAdLoadWaitingTime = 30;
        AdUtil.mNativeShowCount = 3;
    }

    /** Readiness of the place's views, in config order. */
    private static String load(String... sources) throws Exception {
        // configure already ticks once; the three ticks below let the chain finish.
        configure("{\"interstitial\":[" + String.join(",", sources) + "]}");
        AdManager.loadAd_("interstitial");
        tick(3);
        return readiness("interstitial");
    }

    private static String readiness(String place) {
        StringBuilder ready = new StringBuilder();
        for (AdViewBase view : AdManager.getViewModel().getAdViewMap(place)) {
            ready.append(view.getChannelName()).append('=').append(view.isReady()).append(' ');
        }
        return ready.toString().trim();
    }

    @Test
    public void higherPriceLoadsFirstAndAFailedTierHandsOn() throws Exception {
        // Readiness is listed in config order, but ironsource loads first for its higher price,
        // fills, and ends the chain before tapjoy loads.
        assertEquals("tapjoy=false ironsource=true", load(TAPJOY, IRONSOURCE));
        EvreNix.onDestroy();
        setUp();
        // the stand-in network keeps the ad it filled before, so this tier asks for another unit
        StandInAds.NO_FILL.add("unfilled");
        // "key$high" becomes "key$unfilled", which NO_FILL lists, so the chain hands on to tapjoy.
        assertEquals("tapjoy=true ironsource=false", load(TAPJOY, IRONSOURCE.replace("high", "unfilled")));
    }

    @Test
    public void aBidTakesTheTierItsPriceReaches() throws Exception {
        String max = "{\"channel\":\"applovinmax\",\"adID\":\"key$bid\",\"subloader\":\"c\"}";
        StandInAds.bidPrice = 10;
        // A bid of 10 outranks both fixed prices of 5 and 1, so the chain ends at the bidder
        // before either loads.
        assertEquals("ironsource=false tapjoy=false applovinmax=true", load(IRONSOURCE, TAPJOY, max));
        EvreNix.onDestroy();
        setUp();
        StandInAds.bidPrice = 2;
        // A bid of 2 falls below ironsource's 5, so ironsource still loads.
        assertEquals("ironsource=true tapjoy=false applovinmax=true", load(IRONSOURCE, TAPJOY, max));
        // a bidder without a placement fails its bid, and the others still load
        EvreNix.onDestroy();
        setUp();
        // "key$" leaves the placement part empty.
        assertEquals("applovinmax=false tapjoy=true", load("{\"channel\":\"applovinmax\",\"adID\":\"key$\",\"subloader\":\"c\"}", TAPJOY));
    }

    @Test
    public void aLoadWithoutAnswerTimesOutToTheNextTier() throws Exception {
        // Unity Ads answers only when a placement becomes ready, so an unfilled one never answers
        AdUtil.mAdLoadWaitingTime = 2;
        StandInAds.NO_FILL.add("silent");
        // An ecpm of 9 puts Unity ahead of tapjoy.
        String unity = "{\"channel\":\"unity\",\"adID\":\"game$silent\",\"ecpm\":9,\"subloader\":\"u\"}";
        configure("{\"interstitial\":[" + unity + "," + TAPJOY + "]}");
        AdManager.loadAd_("interstitial");
        tick(1);
        assertEquals(false, AdManager.isInterstitialReady_());
        tick(4);
        assertEquals(true, AdManager.isInterstitialReady_());
    }

    @Test
    public void aMenuAdShownItsCountIsOverTimerAndYieldsToAFreshOne() throws Exception {
        // With a show count of 1, a single show uses up a menu ad.
        AdUtil.mNativeShowCount = 1;
        configure("{\"native_menu\":[{\"channel\":\"admob\",\"adID\":\"menu-high\",\"price\":5},"
                + "{\"channel\":\"admob\",\"adID\":\"menu-low\",\"price\":1}]}");
        tick(3);
        AdManager.showNativeMenuAd_(new Object[]{1});
        tick(1);
        // The higher-priced ad, listed first, was shown and is spent.
        assertEquals("admob=overTimer admob=true", readiness("native_menu"));
        AdManager.showNativeMenuAd_(new Object[]{1});
        tick(1);
        // the second show went to the fresh ad, while the used one fetched its next creative
        assertEquals("admob=true admob=overTimer", readiness("native_menu"));
    }
}
