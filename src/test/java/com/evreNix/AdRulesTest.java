/*
 * Checks separate rules of the ad layer: how place keys map to ad types, how often interstitials
 * may show per place, how a JSON config constant sets AdUtil's static settings, where banners go,
 * how the shared one-second timer behaves under pause and destroy, and that AdStorage keeps values
 * through a write and read. Several of these work on static state, so the tests that change it
 * restore it before they end.
 */
package com.evreNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.model.AdDataModel;
import com.evreNix.utils.AdStorage;
import com.evreNix.utils.AdTypes;
import com.evreNix.utils.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void placeKeysMapToAdTypesByTheLongestPrefix() {
        // The longest matching prefix wins: interstitialvideo_level maps to interstitialvideo, not
        // interstitial, and an unknown key maps to an empty string.
        assertEquals("interstitialvideo", AdTypes.getAdType("interstitialvideo_level"));
        assertEquals("interstitial", AdTypes.getAdType("interstitial_level"));
        assertEquals("native_menu", AdTypes.getAdType("native_menu"));
        assertEquals("native", AdTypes.getAdType("native_shop"));
        assertEquals("open", AdTypes.getAdType("open_splash"));
        assertEquals("", AdTypes.getAdType("null"));
        assertTrue(AdTypes.shouldUseLoader("rewardvideo"));
        assertFalse(AdTypes.shouldUseLoader("banner"));
    }

    @Test
    public void interstitialsWaitForTheirCountPerPlace() {
        AdDataModel model = new AdDataModel(activity);
        // every 3rd call per place, no time limit
        assertTrue(model.canShowInterstitial("a", 3, 0));
        assertFalse(model.canShowInterstitial("a", 3, 0));
        assertFalse(model.canShowInterstitial("a", 3, 0));
        assertTrue(model.canShowInterstitial("b", 3, 0));
        assertTrue(model.canShowInterstitial("a", 3, 0));
        // a time limit holds the next one back even when the count is reached
        assertTrue(model.canShowInterstitial("c", 0, 60));
        assertFalse(model.canShowInterstitial("c", 0, 60));
    }

    @Test
    public void configConstantSetsTheSettingsAndKeepsTheRest() {
        int age = AdUtil.mGDPRAge;
        // Fields in the JSON replace the settings; the GDPR age is absent here and keeps its
        // value.
        AdUtil.parseConfigConst("{\"judgeGDPR\":true,\"bannerTimeCD\":12,\"updateTime\":3000000,"
                + "\"userGroupConfig\":\"C2\",\"termsUrl\":\"https://example.com/terms\"}");
        try {
            assertTrue(AdUtil.mJudgeGDPR);
            assertEquals(12, AdUtil.mBannerTimeCD);
            assertEquals(3000000L * 1000, AdUtil.mUpdateTime * 1000);
            assertEquals("C2", AdUtil.mUserGroupConfig);
            assertEquals("https://example.com/terms", AdUtil.mTermsUrl);
            assertEquals(age, AdUtil.mGDPRAge);
            // Text that is not JSON leaves the earlier settings as they were.
            AdUtil.parseConfigConst("not json");
            assertEquals(12, AdUtil.mBannerTimeCD);
        } finally {
            // Defaults are written back so the GDPR flag and banner settings do not carry into
            // other tests.
            AdUtil.parseConfigConst("{\"judgeGDPR\":false,\"bannerTimeCD\":30,\"updateTime\":86400,"
                    + "\"userGroupConfig\":\"\",\"termsUrl\":\"\"}");
        }
    }

    @Test
    public void bannersShownOnlyToLoadStayHiddenOthersSitAtTheBottom() {
        RelativeLayout parent = new RelativeLayout(activity);
        View banner = new View(activity);
        parent.addView(banner, new RelativeLayout.LayoutParams(320, 50));
        // With the place none, the banner is set to GONE; a named place shows it and aligns it to
        // the parent's bottom.
        AdUtil.calculateBottomAdHidden(activity, banner, "none");
        assertEquals(View.GONE, banner.getVisibility());
        AdUtil.calculateBottomAdHidden(activity, banner, "level_end");
        assertEquals(View.VISIBLE, banner.getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void timerTicksEverySecondAndPauseHoldsOnlyTheRegularList() {
        final int[] ticks = new int[2];
        // Any tick left over from an earlier test is cancelled, so the counts start at this init.
        lansavan.cd.sdk.tools.TimerTools.cancelTimer();
        TimerManager.init();
        TimerManager.registerTimer(new TimerAbstract() {
            @Override
            public void onUpdateTimer() {
                ticks[0]++;
            }
        });
        TimerManager.registerTimerWithNoPause(new TimerAbstract() {
            @Override
            public void onUpdateTimer() {
                ticks[1]++;
            }
        });
        // After 3 s both lists have ticked 3 times. Pause then stops only the regular list while
        // the no-pause list reaches 5. After destory neither list counts, giving totals of 3 and
        // 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TimerManager.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TimerManager.destory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, ticks[0]);
        assertEquals(5, ticks[1]);
        // resume is called last so that the timer is not left paused for later tests.
        TimerManager.resume();
    }

    @Test
    public void playTimeAndAdHistoryAreKeptBetweenRuns() {
        AdStorage.userPlayingTime = 42;
        AdStorage.pastUser = true;
        AdStorage.mAdmobAdLoadData = "{\"t\":1}";
        // The values are written, cleared in memory and read back, which shows that readStorage
        // restores all three.
        AdStorage.writeStorage(activity);
        AdStorage.userPlayingTime = 0;
        AdStorage.pastUser = false;
        AdStorage.mAdmobAdLoadData = "";
        AdStorage.readStorage(activity);
        assertEquals(42, AdStorage.userPlayingTime);
        assertTrue(AdStorage.pastUser);
        assertEquals("{\"t\":1}", AdStorage.mAdmobAdLoadData);
        // The static fields are cleared so that later tests start without this play time or
        // history.
        AdStorage.userPlayingTime = 0;
        AdStorage.pastUser = false;
        AdStorage.mAdmobAdLoadData = "";
    }
}
