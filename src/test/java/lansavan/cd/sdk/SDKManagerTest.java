/*
 * Robolectric tests of the SDKManager singleton that Unity calls into, run against a
 * UnityPlayerActivity that BridgeHost launches with a chosen Intent. BridgeHost.sent(name) returns
 * the payloads sent to Unity under one callback name, and BridgeHost.idle runs pending work. Each
 * test starts from BridgeHost.reset and ends with BridgeHost.settle. Several tests query
 * SDKManager before any launch to pin the fallback answers given without an activity, then query
 * again afterwards. Launch data such as notification deep links and the attribution buffer is held
 * until GameInitFinish marks Unity ready, and is then sent exactly once.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import coloring.color.number.happy.paint.art.drawing.puzzle.UnityPlayerActivity;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.webview.MyWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * Fetches the singleton on every call instead of caching it in a field.
     */
    private final SDKManager sdk() {
        return SDKManager.getInstance();
    }

    @Before
    public void freshBridge() throws Exception {
        // Assertions made before any launch depend on this running first: an empty FPID, "" from
        // GetString, "empty" from GetAppVersion and -1 from GetPXByDP.
        BridgeHost.reset();
    }

    @After
    public void settle() throws Exception {
        // Runs after every test, including failed ones, so work a test left pending is finished
        // before the next test resets the bridge.
        BridgeHost.settle();
    }

    @Test
    public void gameStartFlushesWhatArrivedBeforeUnity() throws Exception {
        // An open_deeplink extra is what InitGameSDK later classifies as
        // LAUNCH_FIREBASE_NOTIFICATION.
        BridgeHost.launch(new Intent().putExtra("open_deeplink", "color://level/4"));
        // Attribution data that arrives before Unity is ready is buffered and only delivered as
        // OnAppsflyerData by GameInitFinish.
        sdk().SetAppsflyerBuffer("{\"af_status\":\"Organic\"}");

        // Malformed JSON makes InitGameSDK return an empty string instead of throwing, and the
        // enter type and args are still recorded.
        assertEquals("", sdk().InitGameSDK("{not json"));
        assertEquals(IntentCenter.LAUNCH_FIREBASE_NOTIFICATION, sdk().GetEnterType());
        assertEquals("color://level/4", sdk().GetEnterArgs());
        // The link is not pushed to Unity yet, because GameInitFinish has not been called.
        assertTrue(BridgeHost.sent("TurnFromFirebaseNotification").isEmpty());

        // GameInitFinish sets the static UnityInitFlag and flushes both buffered payloads.
        sdk().GameInitFinish("{\"IsNew\":\"0\"}");
        assertTrue(SDKManager.UnityInitFlag);
        assertEquals(Collections.singletonList("color://level/4"), BridgeHost.sent("TurnFromFirebaseNotification"));
        assertEquals(Collections.singletonList("{\"af_status\":\"Organic\"}"), BridgeHost.sent("OnAppsflyerData"));
        // A second GameInitFinish must not resend the buffer, so the OnAppsflyerData count stays
        // at 1.
        sdk().GameInitFinish("");
        assertEquals(1, BridgeHost.sent("OnAppsflyerData").size());

        // Once Unity is up, a notification that reaches the running game goes straight to it.
        ActivityController<UnityPlayerActivity> controller = BridgeHost.launch(null);
        // The new launch needs its own GameInitFinish. The record afterwards holds only level/9,
        // so the level/4 entry from the earlier launch does not carry over.
        sdk().GameInitFinish("");
        // newIntent reaches the already running activity, and with Unity ready the link is
        // forwarded at once instead of buffered.
        controller.newIntent(new Intent().putExtra("open_deeplink", "color://level/9"));
        assertEquals(Collections.singletonList("color://level/9"), BridgeHost.sent("TurnFromFirebaseNotification"));
    }

    @Test
    public void launchFromLinkIsHandedToUnity() throws Exception {
        String link = "https://127.0.0.1/deeplink/s/unknowncode";
        // An ACTION_VIEW intent with a data URI is classified as LAUNCH_DEEP_LINK, and the whole
        // URI string becomes the enter args.
        BridgeHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        sdk().InitGameSDK("{}");
        assertEquals(IntentCenter.LAUNCH_DEEP_LINK, sdk().GetEnterType());
        assertEquals(link, sdk().GetEnterArgs());
        sdk().GameInitFinish("");
        // Link launches reach Unity under TurnFromAdsCallBack, not the notification callback.
        assertEquals(Collections.singletonList(link), BridgeHost.sent("TurnFromAdsCallBack"));
    }

    @Test
    public void launchFromLocalPushIsReported() throws Exception {
        // A push_from extra of "LocalPush" is classified as LAUNCH_LOCAL_PUSH, with the extra's
        // value as the enter args.
        BridgeHost.launch(new Intent().putExtra("push_from", "LocalPush"));
        sdk().InitGameSDK("{}");
        assertEquals(IntentCenter.LAUNCH_LOCAL_PUSH, sdk().GetEnterType());
        assertEquals("LocalPush", sdk().GetEnterArgs());
        assertEquals("LocalPush", sdk().GetStringDataFromLaunchBundle("push_from"));
        // A key absent from the launch bundle yields "" rather than null.
        assertEquals("", sdk().GetStringDataFromLaunchBundle("missing"));
    }

    @Test
    public void startLogsInToTheCgSdkForTheFpid() throws Exception {
        assertEquals("", sdk().GetFPID());
        BridgeHost.launch(null);
        // The login that fills the static FPID is asynchronous, so this polls up to 100 times at
        // 50 ms (about 5 s), idling the bridge each round.
        for (int i = 0; i < 100 && SDKManager.FPID.isEmpty(); i++) {
            Thread.sleep(50);
            BridgeHost.idle();
        }
        assertFalse(SDKManager.FPID.isEmpty());
        assertEquals(SDKManager.FPID, sdk().GetFPID());
    }

    @Test
    public void keyValueStoreKeepsStrings() throws Exception {
        // Before any launch the store answers "" and ignores the default value.
        assertEquals("", sdk().GetString("level", "1"));

        BridgeHost.launch(null);
        // Once launched, a missing key falls back to the given default.
        assertEquals("1", sdk().GetString("level", "1"));
        sdk().SetString("level", "7");
        assertEquals("7", sdk().GetString("level", "1"));

        // A new start reads it back from the database.
        BridgeHost.launch(null);
        assertEquals("7", sdk().GetString("level", "1"));
    }

    @Test
    public void deviceAndAppInformation() throws Exception {
        // "empty" and -1 are the answers given while no activity is running.
        assertEquals("empty", sdk().GetAppVersion());
        assertEquals(-1, sdk().GetPXByDP(10));

        Activity activity = BridgeHost.launch(null).get();
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected numbers come from the runtime SDK level and the app's manifest version name
        // and code in this build.
        assertEquals(35, sdk().GetOSIntVersion());
        assertEquals("4.5.0", sdk().GetAppVersion());
        assertEquals(2450, sdk().GetAppVersionCode());
        // Rounds to the nearest pixel by adding 0.5 before the cast; at density 2.625, 10 dp gives
        // 26.25 + 0.5 = 26.75, which truncates to 26.
        assertEquals((int) (10 * density + 0.5f), sdk().GetPXByDP(10));
        assertTrue(sdk().IsInstallApp(activity.getPackageName()));
        assertFalse(sdk().IsInstallApp("no.such.app"));
        assertFalse(sdk().IsHook());
        assertTrue(sdk().GetFreeMemorySpace() >= 0);
        assertTrue(sdk().hasVibrator());
        sdk().vibrator(40);
        // The duration in milliseconds is passed through unchanged, as the shadow vibrator records
        // it.
        assertEquals(40, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The id the analytics sign-in sets is the one GetUserId reads.
        assertEquals("", sdk().GetUserId());
        AnalyticsControl.setUserId(activity, "user-7");
        assertEquals("user-7", sdk().GetUserId());

        // The notes folder does not exist beforehand, so this passes only if WriteFile creates
        // missing parent folders.
        File file = new File(activity.getFilesDir(), "notes/a.txt");
        assertTrue(sdk().WriteFile(file.getPath(), "hello"));
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void osActionsStartTheirScreens() throws Exception {
        Activity activity = BridgeHost.launch(null).get();
        PackageManager pm = activity.getPackageManager();
        String pkg = activity.getPackageName();

        // Switching to icon 1 enables the IconAlias1 component and disables IconAlias0.
        assertTrue(sdk().ChangeIcon(1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".IconAlias1")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".IconAlias0")));
        // The test expects an index with no matching alias to be refused.
        assertFalse(sdk().ChangeIcon(5));

        // The title travels to MyWebViewActivity in the my_webview_title extra.
        sdk().OpenWebView("https://example.com/help", "Help");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Help", web.getStringExtra("my_webview_title"));

        sdk().OpenUrl("https://example.com");
        assertEquals(Uri.parse("https://example.com"), shadowOf(activity).getNextStartedActivity().getData());

        // The recipient goes into a mailto: data URI and the subject into EXTRA_SUBJECT.
        sdk().SendAndroidEMail("help@example.com", "Hi", "Text");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhileOff() throws Exception {
        Activity activity = BridgeHost.launch(null).get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Robolectric starts with notifications enabled, so no permission request is made.
        assertTrue(sdk().CheckIsAllowNotification());
        sdk().RequestNotificationPermission();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        // With notifications turned off, both checks report false and the request names
        // POST_NOTIFICATIONS.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(sdk().CheckIsAllowNotification());
        assertFalse(sdk().GetPushState());
        sdk().RequestNotificationPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void nativeLogsAndInstallTimeReachUnityOnlyWhenReady() throws Exception {
        // A log sent before launch is dropped, not queued; the later singleton "info" list shows
        // it never arrives.
        sdk().Send2UnitySRDebuggerI("early");
        assertTrue(BridgeHost.sent("OnNativeLogICallback").isEmpty());

        BridgeHost.launch(null);
        sdk().Send2UnitySRDebuggerI("info");
        sdk().Send2UnitySRDebuggerE("error");
        assertEquals(Collections.singletonList("info"), BridgeHost.sent("OnNativeLogICallback"));
        assertEquals(Collections.singletonList("error"), BridgeHost.sent("OnNativeLogECallback"));

        // Until SetInstallTime is called, GetInstallTime reports the package's firstInstallTime;
        // afterwards it returns the value that was set.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).firstInstallTime, sdk().GetInstallTime());
        sdk().SetInstallTime(1700000000000L);
        assertEquals(1700000000000L, sdk().GetInstallTime());
    }
}
