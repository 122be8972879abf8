/*
 * Checks the EvreNix ad entry end to end under Robolectric. configure parses a server-style
 * config, builds the ad views and drains the main looper. Tests then read readiness, follow the
 * activity started for an interstitial, inspect the view model's list of views for a place, or
 * call the size and reward methods. setUp and tearDown give each test its own init and an empty
 * StandInAds.NO_FILL. A static changed by a test, AdUtil.mUpdateTime, is restored in finally.
 */
package com.evreNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.adListener.RewardedVideoListener;
import com.evreNix.utils.AdUtil;
import com.evreNix.view.adView.AdViewBase;
import com.facebook.internal.plugin.R;
import com.pl.ads.view.DIYAdmobActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import standin.ads.StandInAds;

@RunWith(RobolectricTestRunner.class)
public class EvreNixTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EvreNix.init(activity, null, false);
    }

    @After
    public void tearDown() {
        EvreNix.onDestroy();
        StandInAds.NO_FILL.clear();
    }

    /** Config as the server would send it, handed to the data model (the server's keys are hidden). */
    private static void configure(String adData) throws Exception {
        AdManager.mDataModel.parseData(new JSONObject(adData), false);
        // no wait between loads, so a closed ad reloads at once
        AdManager.mDataModel.parseConfigConstant(new JSONObject("{\"adLoadTimeCD\":0}"));
        AdManager.createAdView();
        // Runs pending main-looper tasks without advancing the clock, so here no timer second
        // passes, unlike the tick helper in AdViewNetworksTest.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialLoadsShowsItsScreenAndReloadsAfterClosing() throws Exception {
        configure("{\"interstitial\":[{\"channel\":\"diyadmob\",\"adID\":\"unit-1\",\"weight\":1}]}");
        assertTrue(EvreNix.isInterstitialReady());

        assertTrue(EvreNix.showInterstitialAD());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DIYAdmobActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the show call started, since Robolectric does not
        // launch it by itself.
        DIYAdmobActivity screen = Robolectric.buildActivity(DIYAdmobActivity.class, intent).setup().get();
        View close = screen.findViewById(R.id.close_btn);
        assertEquals(View.GONE, close.getVisibility());
        // The close button starts hidden and is checked again after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertTrue(screen.isFinishing());
        // Right after the close the place is empty; readiness only returns once the looper has
        // been drained, so the reload runs as a posted task, not inline.
        assertFalse(EvreNix.isInterstitialReady());
        idle();
        assertTrue(EvreNix.isInterstitialReady());
    }

    @Test
    public void theHighestPricedReadySourceIsShownAndAnEmptyOneIsSkipped() throws Exception {
        // unit-top carries the highest ecpm (9) but is put in NO_FILL. The prices are then 9, 5
        // and 1, and the loop below expects only unit-low (1) to remain ready after the shown ad
        // is closed.
        StandInAds.NO_FILL.add("unit-top");
        configure("{\"interstitial\":[{\"channel\":\"diyadmob\",\"adID\":\"unit-low\",\"weight\":1,\"ecpm\":1},"
                + "{\"channel\":\"diyadmob\",\"adID\":\"unit-high\",\"weight\":1,\"ecpm\":5},"
                + "{\"channel\":\"diyadmob\",\"adID\":\"unit-top\",\"weight\":1,\"ecpm\":9}]}");
        assertTrue(EvreNix.showInterstitialAD());
        DIYAdmobActivity screen = Robolectric.buildActivity(DIYAdmobActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.close_btn).performClick();
        // closing the screen empties the source it showed; the cheaper one still holds its ad
        for (AdViewBase view : AdManager.getViewModel().getAdViewMap("interstitial")) {
            // isReady returns a string, so it is compared with "true"; the id is the assertion
            // message, naming the view that fails.
            assertEquals(view.getAdId(), "unit-low".equals(view.getAdId()), "true".equals(view.isReady()));
        }
    }

    /**
     * A TreeSet makes the comparison ignore order and duplicates.
     */
    private static Set<String> interstitialIds() {
        Set<String> ids = new TreeSet<>();
        for (AdViewBase view : AdManager.getViewModel().getAdViewMap("interstitial")) {
            ids.add(view.getAdId());
        }
        return ids;
    }

    @Test
    public void admobSourcesSpreadOverThePricesThenMoveTowardTheOnesThatFill() throws Exception {
        // Builds six admob sources a1 to a6, each with an ecpm equal to its index.
        StringBuilder six = new StringBuilder("{\"interstitial\":[");
        for (int i = 1; i <= 6; i++) {
            six.append(i > 1 ? "," : "").append("{\"channel\":\"admob\",\"adID\":\"a").append(i)
                    .append("\",\"weight\":1,\"ecpm\":").append(i).append("}");
        }
        String config = six.append("]}").toString();
        long updateTime = AdUtil.mUpdateTime;
        // Zeroed for the test and restored in finally, so other tests see the original static
        // value.
        AdUtil.mUpdateTime = 0;
        try {
            configure(config);
            // The first period picks every other price: of ecpm 1 to 6 it takes 1, 3 and 5.
            assertEquals(new TreeSet<>(Arrays.asList("a1", "a3", "a5")), interstitialIds());
            EvreNix.isInterstitialReady();
            idle();
            // all three filled: the next period keeps the two best and tries the next higher one
            Thread.sleep(5);
            configure(config);
            assertEquals(new TreeSet<>(Arrays.asList("a3", "a5", "a6")), interstitialIds());
        } finally {
            AdUtil.mUpdateTime = updateTime;
        }
    }

    @Test
    @Config(fontScale = 1.5f)
    public void bannerHeightFollowsTheScreenDensityNotTheFontSize() {
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected height is 50 times the density, truncated by the cast, for example 50 at
        // density 1.0. The @Config font scale of 1.5 must not change it.
        assertEquals((int) (50 * density), EvreNix.getBannerHeight());
    }

    @Test
    public void rewardVideoWithoutAnAdReportsFailure() throws Exception {
        configure("{\"rewardvideo\":[]}");
        // A one-element array so the anonymous listener can append to it.
        final String[] result = {""};
        EvreNix.setRewardedAdListener(new RewardedVideoListener() {
            @Override
            public void rewaredVideoReady() {
                result[0] += "ready";
            }

            @Override
            public void rewaredVideoCompleted() {
                result[0] += "completed";
            }

            @Override
            public void rewardVideoFailed() {
                result[0] += "failed";
            }
        });
        assertFalse(EvreNix.showRewardVideo());
        // Exactly "failed": no ready or completed call may come before it.
        assertEquals("failed", result[0]);
    }
}
