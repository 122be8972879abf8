package com.pl.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.adListener.AdmobOpenAdListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pl.ads.view.AdmobOpenAdActivity;
import com.pl.ads.view.DIYFacebookActivity;
import com.pl.ads.view.FullAdmobActivity;
import com.pl.ads.view.DIYadsListener;
import com.pl.ads.view.FullFacebookActivity;
import com.pl.ads.view.FullMopubActivity;
import com.pl.ads.view.FullPubNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdScreensTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the ad asked for, waits for its close button and closes it. */
    private <T extends Activity> T openAndClose(Class<T> screen, int closeSeconds) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        View close = shown.findViewById(R.id.close_btn);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(closeSeconds));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(shown.isFinishing());
        return shown;
    }

    @Test
    public void diyFacebookScreenShowsEveryAdAndReportsClosing() {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.findViewById(R.id.close_btn).performClick();
        assertTrue(shown.isFinishing());
        assertEquals("loaded,clicked,closed,", events.toString());
    }

    @Test
    public void fullFacebookScreenReportsClickAndClosing() {
        FullFacebook ad = new FullFacebook(activity, "fb-unit", listener);
        ad.loadAd();
        idle();
        ad.showAds(activity, "7", 3, 0, false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FullFacebookActivity shown = Robolectric.buildActivity(FullFacebookActivity.class, intent).setup().get();
        shown.findViewById(R.id.diy_native_btn_title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shown.findViewById(R.id.close_btn).performClick();
        assertEquals("loaded,clicked,closed,", events.toString());
    }

    @Test
    public void fullMopubScreenRendersTheAdAndReportsClickAndClosing() {
        FullMopub ad = new FullMopub(activity, "mopub-unit", listener);
        ad.loadAds();
        idle();
        assertTrue(ad.isReady());
        ad.showAds(activity, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FullMopubActivity shown = Robolectric.buildActivity(FullMopubActivity.class, intent).setup().get();
        TextView title = shown.findViewById(R.id.native_ad_title);
        assertEquals("mopub-unit", title.getText().toString());
        ((View) title.getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shown.findViewById(R.id.close_btn).performClick();
        assertEquals("loaded,clicked,closed,", events.toString());
    }

    @Test
    public void fullAdmobScreenReportsClickAndClosing() {
        FullAdmob ad = new FullAdmob(activity, "admob-unit", listener);
        ad.loadAds();
        idle();
        ad.showAds(activity, 2);
        FullAdmobActivity shown = Robolectric.buildActivity(FullAdmobActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shown.findViewById(R.id.native_btn_title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.findViewById(R.id.close_btn).performClick();
        assertEquals("loaded,clicked,closed,", events.toString());
    }

    @Test
    public void openAdScreenShowsTheGameAndReportsClosing() {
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
        AdmobOpenAdActivity shown = Robolectric.buildActivity(AdmobOpenAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.game_info_name)).getText().toString().startsWith("Color by Number"));
        shown.findViewById(R.id.appOpenAdView).performClick();
        assertTrue(shown.isFinishing());
        assertEquals("shown,closed,", events.toString());
    }

    @Test
    public void fullPubNativeScreenReportsClickAndClosing() {
        FullPubNative ad = new FullPubNative(activity, "zone-1", listener);
        ad.loadAds();
        idle();
        ad.showAds(activity, 1);
        FullPubNativeActivity shown = Robolectric.buildActivity(FullPubNativeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shown.findViewById(R.id.native_btn_title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown.findViewById(R.id.close_btn).performClick();
        assertEquals("loaded,clicked,closed,", events.toString());
    }
}
