package com.caltanix.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.publisher.PublisherServer;

/**
 * The account jobs as the game calls them: through the Unity wrappers, after the SDK started the
 * account module from its config, against the stand-in passport.
 */
@RunWith(RobolectricTestRunner.class)
public class CGAccountWrapperTest {
    static final List<JSONObject> received = new ArrayList<>();
    ActivityController<Activity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        PublisherServer.start();
    }

    @Before
    public void startSdk() throws Exception {
        // the device's id, which a guest login sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        controller = Robolectric.buildActivity(Activity.class).create();
        CGSdk.initialize(controller.get());
        controller.start().resume();
        CGAccountWrapper.setDelegate(this::receive);
        CGCgidWrapper.setDelegate(this::receive);
        if (CGAccountWrapper.isUserLoggedIn()) {
            CGAccountWrapper.logout();
        }
        idle();
        received.clear();
    }

    void receive(String message) {
        try {
            received.add(new JSONObject(message));
        } catch (Exception e) {
            throw new AssertionError(message, e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first message of that name that arrives, waiting for it. */
    static JSONObject await(String name) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (JSONObject message : new ArrayList<>(received)) {
                if (name.equals(message.optString(CGWrapperUtils.CALLBACK_FUNCTION_NAME))) {
                    received.remove(message);
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " in " + received);
    }

    static JSONObject session(JSONObject message) throws Exception {
        return new JSONObject(message.getString(CGWrapperUtils.SESSION));
    }

    static int errorCode(JSONObject message) throws Exception {
        return new JSONObject(message.getString(CGWrapperUtils.ERROR)).getInt("errorCode");
    }

    static String guestLogin() throws Exception {
        CGAccountWrapper.login(0);
        return session(await("OnLoginSuccess")).getString("fpid");
    }

    @Test
    public void guestLoginShowsTheWelcomeAndLogoutEndsIt() throws Exception {
        String fpid = guestLogin();
        assertTrue(CGAccountWrapper.isUserLoggedIn());
        assertEquals(fpid, new JSONObject(await("OnAccountInfoCallback").getString(CGWrapperUtils.MESSAGE)).getString("fpid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        TextView welcome = popup.findViewById(ResourceUtils.getId(controller.get(), "fp__account_login_welcome_msg"));
        assertTrue(welcome.getText().toString().contains(fpid));

        CGAccountWrapper.logout();
        await("OnLogout");
        assertFalse(CGAccountWrapper.isUserLoggedIn());
    }
}
