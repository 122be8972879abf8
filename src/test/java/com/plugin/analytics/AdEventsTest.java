/*
 * Robolectric tests of the analytics layer. They check that an ad event reaches ThinkingData only
 * after activeThinkingData and carries the common fields, such as the stored group. They also
 * check that the session-close event is sent only once the last resumed screen stops. Both tests
 * read the events list of the shared ThinkingAnalyticsSDK instance for the token, and
 * AnalyticsControl is destroyed after each test.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.evreNix.utils.AdUtil;
import com.google.ana.ActivityCountCallbacks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        AnalyticsControl.onDestroy();
    }

    @Test
    public void adEventsReachThinkingDataWithTheCommonFieldsOnlyOnceActive() throws Exception {
        // Sent before ThinkingData is active, so it must not be recorded; only the later send is
        // counted below.
        AdUtil.sendShowAdEvent(activity, "a1", "diyadmob", "unit-1", "level_end", 1.5);
        AnalyticsControl.activeThinkingData(activity, "td-token", "http://localhost/td", false);
        // Stored after activation but before the second send, so the group value is read when the
        // event is sent.
        activity.getSharedPreferences("w", 0).edit().putString("groupA", "A3").commit();
        AdUtil.sendShowAdEvent(activity, "a1", "diyadmob", "unit-1", "level_end", 1.5);

        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(activity, "td-token");
        // Exactly one event, which is the one sent after activation.
        assertEquals(1, td.events.size());
        JSONObject event = td.events.get(0);
        assertEquals("tf_show", event.getString("#event_name"));
        assertEquals("diyadmob", event.getString("sdk_ad_channel"));
        assertEquals("level_end", event.getString("sdk_ad_scene"));
        assertEquals(1.5, event.getDouble("sdk_ad_price"), 0);
        assertEquals("A3", event.getString("groupA"));
    }

    @Test
    public void sessionClosesOnlyWhenTheLastScreenLeaves() throws Exception {
        // The counter is static and shared between tests, so it is reset before screens are
        // counted.
        AnalyticsControl.resumeActivityCount = 0;
        // initAnalytics registers these; the AppsFlyer library it starts first wants a MIUI class not here
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityCountCallbacks());
        AnalyticsControl.activeThinkingData(activity, "td-token", "http://localhost/td", false);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Three seconds of looper time pass, which is why the session time must be at least 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // going to another screen: the first pauses before the next resumes, and stops after it
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first screen stops while the second is still resumed, so no close event may be sent
        // yet.
        first.stop();
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(activity, "td-token");
        assertTrue(td.events.isEmpty());
        // The last resumed screen leaves, the count drops to zero and the session closes.
        second.pause().stop();
        assertEquals("sdk_close_session", td.events.get(0).getString("#event_name"));
        assertTrue(td.events.get(0).getInt("sdk_session_time") >= 2);
    }
}
