/*
 * Robolectric tests that start UnityPlayerActivity through start() and then read what the
 * analytics libraries recorded. Firebase events are read from FirebaseAnalytics' events list and
 * ThinkingData events and user properties through td(). start() first clears process-wide static
 * state that earlier tests leave behind, then polls until SDKManager.GAID is filled.
 * playStoreServesReferrer must run before start() so that the install channel can be read during
 * launch. tearDown clears the static deferred app link so one test's link is not delivered in
 * another.
 */
package lansavan.cd.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.facebook.applinks.AppLinkData;
import com.google.ana.FirebaseHelper;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import coloring.color.number.happy.paint.art.drawing.puzzle.UnityPlayerActivity;
import io.sentry.Sentry;
import lansavan.cd.sdk.BridgeHost;
import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.push.GameStartRecevier;
import lansavan.cd.sdk.push.RestartPushMsgReceiver;
import lansavan.cd.sdk.tools.TimerTools;

/** Analytics, attribution, deferred deep links, local push and crash reporting from their start. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The single Robolectric Application that every helper and test here reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The deferred link is held statically, so it has to be cleared after the test that sets
        // it.
        AppLinkData.setDeferredAppLinkData(null);
    }

    /** Starts the bridge and waits for the advertising-id answer that the analytics start rests on. */
    private ActivityController<UnityPlayerActivity> start() throws Exception {
        // What the process keeps from an earlier test's Application.
        FirebaseHelper.onDestroy();
        TimerTools.cancelTimer();
        ActivityController<UnityPlayerActivity> controller = BridgeHost.launch(new Intent());
        // Polls up to 100 times at 20 ms (about 2 s). It returns even if GAID is still empty,
        // leaving the failure to the test's own assertions.
        for (int i = 0; i < 100 && SDKManager.GAID.isEmpty(); i++) {
            Thread.sleep(20);
            BridgeHost.idle();
        }
        return controller;
    }

    /** Google Play's install-referrer service, as Play serves it to this install. */
    private void playStoreServesReferrer(String referrer) {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        // The package is installed with an explicit versionCode alongside its name before the
        // service is registered under it.
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        ComponentName service = new ComponentName(vending.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // Without this intent filter the bind action resolves to no service, and no referrer is
        // read.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding returns this Binder; its overridden c ignores the request and answers with a
        // Bundle holding only install_referrer set to the given string.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
    }

    private ThinkingAnalyticsSDK td() {
        // Looks up the shared instance by the sdk_thinkingdata_key string resource, so events are
        // visible here only if the SDK used the same key.
        return ThinkingAnalyticsSDK.sharedInstance(app, app.getString(app.getResources().getIdentifier("sdk_thinkingdata_key", "string", app.getPackageName())));
    }

    private Bundle firebaseEvent(String name) {
        // Returns the first matching event in logging order. An event logged without parameters
        // gives Bundle.EMPTY, so null always means "not logged".
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(app).events) {
            if (e.first.equals(name)) {
                return e.second == null ? Bundle.EMPTY : e.second;
            }
        }
        return null;
    }

    private JSONObject tdEvent(String name) {
        List<JSONObject> events = td().events;
        // Scans from the newest entry, so a repeated name such as sdk_launch_chart yields its
        // latest record.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).optString("#event_name"))) {
                return events.get(i);
            }
        }
        return null;
    }

    @Test
    public void startGivesAdvertisingIdFirebaseIdAndInstallChannel() throws Exception {
        // With utm_source=google-play in the referrer, GetChannel reports "google-play".
        playStoreServesReferrer("utm_source=google-play&utm_medium=organic");
        start();
        SDKManager sdk = SDKManager.getInstance();
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), sdk.GetGAID());
        assertEquals("google-play", sdk.GetChannel());
        String appInstanceId = FirebaseAnalytics.getInstance(app).getAppInstanceId().getResult();
        // The Firebase app instance id is copied into two ThinkingData user properties, faid and
        // firebase_u_id.
        assertEquals(appInstanceId, td().userProperties.getString("faid"));
        assertEquals(appInstanceId, td().userProperties.getString("firebase_u_id"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), td().userProperties.getString("u_firebase_regis_token"));
        assertEquals(td().getDistinctId(), td().userProperties.getString("u_tga_distinctid"));
        assertNotNull(tdEvent("sdk_launch_chart"));
    }

    @Test
    public void eventsReachFirebaseAndThinkingDataWithTheirParameters() throws Exception {
        start();
        SDKManager sdk = SDKManager.getInstance();
        // One call produces two events: the Firebase event carries the name plus "_fba" and the
        // ThinkingData event the plain name, each with the JSON fields as parameters.
        sdk.SendAnalyticsEvent("level_done", "{\"level\":3}");
        assertEquals(3, firebaseEvent("level_done_fba").getInt("level"));
        assertEquals(3, tdEvent("level_done").getInt("level"));

        // Unlike SendAnalyticsEvent, this goes to Firebase under the name as given, with no
        // suffix.
        sdk.SendFirebaseEvent("purchase", "{\"value\":2}");
        assertEquals(2, firebaseEvent("purchase").getInt("value"));
        sdk.SendRecommentEvent("recommend", "{\"pic\":\"p1\"}");
        assertEquals("p1", firebaseEvent("recommend").getString("pic"));
        sdk.SendLaunchEvent("ready_1");
        assertNotNull(firebaseEvent("ready_1_fba"));
        // The three-argument form also records a sdk_launch_chart event whose sdk_launch_step is
        // the last argument.
        sdk.SendLaunchEvent("ready_2", "", "menu_shown");
        assertNotNull(firebaseEvent("ready_2_fba"));
        assertEquals("menu_shown", tdEvent("sdk_launch_chart").getString("sdk_launch_step"));
        sdk.SendException("e_crash", "{\"where\":\"menu\"}");
        assertEquals("menu", tdEvent("e_crash").getString("where"));
        // Nothing is asserted for the two Facebook calls beyond completing without an exception.
        sdk.SendFacebookEvent("fb_mobile_level_achieved", 1.5, "{\"level\":3}");
        sdk.SendFacebookEvent("fb_mobile_tutorial_completion", "{}");

        // A server clock one day behind the device.
        long serverTime = System.currentTimeMillis() - 86_400_000L;
        sdk.SetTGATimestamp(serverTime);
        // Only the first calibration counts: after both calls, events are still stamped near
        // serverTime, not near the device clock, within a 60 s margin.
        sdk.SetTGATimestamp(serverTime + 86_400_000L);
        sdk.SendAnalyticsEvent("after_calibration", "");
        assertTrue(Math.abs(tdEvent("after_calibration").getLong("#time") - serverTime) < 60_000L);
    }

    @Test
    public void propertiesAreSetAddedAndSetOnce() throws Exception {
        start();
        SDKManager sdk = SDKManager.getInstance();
        // The third argument picks the operation. 0 sets a value, 1 adds to it (5 + 7 = 12) and 2
        // sets once, so p1 survives p2.
        sdk.SendProperty("u_theme", "dark", 0);
        sdk.SendProperty("u_coins", "5", 1);
        sdk.SendProperty("u_coins", "7", 1);
        sdk.SendProperty("u_first_pic", "p1", 2);
        sdk.SendProperty("u_first_pic", "p2", 2);
        JSONObject user = td().userProperties;
        assertEquals("dark", user.getString("u_theme"));
        // Mode 0 also sets the Firebase user property of the same name.
        assertEquals("dark", FirebaseAnalytics.getInstance(app).userProperties.get("u_theme"));
        assertEquals(12, user.getInt("u_coins"));
        assertEquals("p1", user.getString("u_first_pic"));
    }

    @Test
    public void deferredDeepLinkIsBufferedUntilUnityIsReady() throws Exception {
        // Only abc123 reaches Unity from the event_id abc123_color_4.
        AppLinkData.setDeferredAppLinkData(Uri.parse("colorbynumber://open?event_id=abc123_color_4"));
        start();
        SDKManager sdk = SDKManager.getInstance();
        sdk.InitGameSDK("{}");
        // InitGameSDK alone does not release the link; it waits for GameInitFinish.
        assertTrue(BridgeHost.sent("DeferredDeepLinkCallBack").isEmpty());
        sdk.GameInitFinish("{}");
        assertEquals(List.of("abc123"), BridgeHost.sent("DeferredDeepLinkCallBack"));
    }

    @Test
    public void sessionCounterReportsTheTimeInTheForeground() throws Exception {
        // resumeActivityCount is static, so it is zeroed to keep counts left by earlier tests out
        // of the foreground and background decision.
        AnalyticsControl.resumeActivityCount = 0;
        ActivityController<UnityPlayerActivity> controller = start();
        // Advances the main looper's clock by 3 s. The check then asks for at least 2 s of session
        // time, which leaves room for rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().stop();
        assertTrue(tdEvent("sdk_close_session").getInt("sdk_session_time") >= 2);
        // Coming back to the foreground opens a new session that is not flagged as the first.
        controller.start();
        assertFalse(tdEvent("sdk_new_session").getBoolean("sdk_is_first_session"));
    }

    @Test
    public void localPushShowsOnlyWhileTheGameIsNotRunningAndTapRelaunchesThePlayer() throws Exception {
        Intent push = new Intent(app, RestartPushMsgReceiver.class)
                .putExtra("local_push_title", "Come back").putExtra("local_push_content", "New pictures")
                .putExtra("local_push_type", "LocalPush");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ActivityController<UnityPlayerActivity> controller = start();
        // While the game activity is in the foreground, the receiver posts no notification.
        new RestartPushMsgReceiver().onReceive(app, push);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // After the activity is paused and stopped, the same broadcast posts exactly one
        // notification.
        controller.pause().stop();
        new RestartPushMsgReceiver().onReceive(app, push);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Come back", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The notification's content intent targets GameStartRecevier. Feeding that intent to it
        // starts UnityPlayerActivity with local_push_type carried over as push_from.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        new GameStartRecevier().onReceive(app, tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("LocalPush", started.getStringExtra("push_from"));
    }

    @Test
    public void sentryStartsWithTheDsnFromResources() {
        // start() is not called: Sentry is already enabled when the Application is created, with
        // the DSN taken from the sentry_dsn string resource.
        assertTrue(Sentry.isEnabled());
        assertEquals(app.getString(app.getResources().getIdentifier("sentry_dsn", "string", app.getPackageName())),
                Sentry.getCurrentScopes().getOptions().getDsn());
    }
}
