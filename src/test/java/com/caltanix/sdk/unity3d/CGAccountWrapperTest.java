/*
 * Drives the account and CG-ID wrappers end to end in Robolectric against a passport server
 * started once for the class, and checks the JSON messages they send back. Both delegates feed
 * receive, which adds parsed messages to a shared static list. await takes the first message with
 * a given callback name from that list, running the main looper between checks, so each assertion
 * consumes the message it reads. Before each test a new activity starts the SDK, a session left
 * from an earlier test is logged out, and late messages are drained and discarded.
 */
package com.caltanix.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.account.removal.AccountRemovalBean;
import com.caltanix.sdk.account.removal.CGRemovalAccountDialogUtils;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.account.views.WindowId;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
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
    /**
     * Static and shared by all tests of the class; startSdk empties it before each one.
     */
    static final List<JSONObject> received = new ArrayList<>();
    ActivityController<Activity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, before any test.
        PublisherServer.start();
    }

    @Before
    public void startSdk() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).create();
        CGSdk.initialize(controller.get());
        controller.start().resume();
        // Both wrappers report into receive, so account and CG-ID messages share one list and one
        // await.
        CGAccountWrapper.setDelegate(this::receive);
        CGCgidWrapper.setDelegate(this::receive);
        // SDK state outlives a single test, so a session left from an earlier test is ended here.
        if (CGAccountWrapper.isUserLoggedIn()) {
            CGAccountWrapper.logout();
        }
        // answers still under way from earlier tests arrive before this one starts
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        // The list is cleared only after draining, so answers that came late are discarded instead
        // of matching an await in this test.
        received.clear();
    }

    /**
     * A message that is not JSON fails the test and shows the raw text.
     */
    void receive(String message) {
        try {
            received.add(new JSONObject(message));
        } catch (Exception e) {
            throw new AssertionError(message, e);
        }
    }

    static void idle() {
        // Runs the tasks posted to Robolectric's main looper, which does not run them by itself.
        // Callbacks posted to the main thread are delivered only through this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first message of that name that arrives, waiting for it. */
    static JSONObject await(String name) throws Exception {
        // Gives up after 15 seconds, polling every 10 ms. Each round first runs the main looper so
        // that posted callbacks can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Scans a copy because the match is removed from the list inside the loop. Taking only
            // the first match, in arrival order, lets a later await of the same name get the next
            // message.
            for (JSONObject message : new ArrayList<>(received)) {
                if (name.equals(message.optString(CGWrapperUtils.CALLBACK_FUNCTION_NAME))) {
                    received.remove(message);
                    return message;
                }
            }
            Thread.sleep(10);
        }
        // The failure lists the messages that did arrive, to show what came instead.
        throw new AssertionError("no " + name + " in " + received);
    }

    /** The account info sent unasked after the login of fpid (answers to earlier logins are passed over). */
    static JSONObject awaitAccountInfo(String fpid) throws Exception {
        // Each await consumes one account-info message, and those for other fpids are dropped. If
        // none matches, await's 15-second limit ends the loop with an error.
        while (true) {
            JSONObject info = new JSONObject(await("OnAccountInfoCallback").getString(CGWrapperUtils.MESSAGE));
            if (fpid.equals(info.getString("fpid"))) {
                return info;
            }
        }
    }

    static JSONObject session(JSONObject message) throws Exception {
        // The session is itself a JSON string inside the message, so it is parsed a second time;
        // errorCode sits the same way in the string under ERROR.
        return new JSONObject(message.getString(CGWrapperUtils.SESSION));
    }

    static int errorCode(JSONObject message) throws Exception {
        return new JSONObject(message.getString(CGWrapperUtils.ERROR)).getInt("errorCode");
    }

    /** A new guest account for each test. */
    static String guestLogin() throws Exception {
        // Each call makes a fresh account, as the first test checks by comparing fpids.
        CGAccountWrapper.createNewExpressAccount();
        return session(await("OnLoginSuccess")).getString("fpid");
    }

    @Test
    public void guestLoginShowsTheWelcomeLogoutEndsItAndANewGuestIsAnother() throws Exception {
        // Login type 6 fails with 1104, and the type-0 guest login that follows succeeds.
        CGAccountWrapper.login(6);
        assertEquals(1104, errorCode(await("OnLoginError")));
        CGAccountWrapper.login(0);
        String fpid = session(await("OnLoginSuccess")).getString("fpid");
        assertTrue(CGAccountWrapper.isUserLoggedIn());
        awaitAccountInfo(fpid);
        // Moves the main looper's clock on by two seconds, so tasks delayed up to that long, such
        // as a popup, have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The window manager's shadow lists every view added as a window, which is where the
        // popups appear.
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        // a welcome of an earlier test's login may still stand: one of the popups welcomes this account
        boolean welcomed = false;
        for (View popup : windows.getViews()) {
            TextView welcome = popup.findViewById(ResourceUtils.getId(controller.get(), "fp__account_login_welcome_msg"));
            // The |= keeps the result true once any popup names this fpid.
            welcomed |= welcome != null && welcome.getText().toString().contains(fpid);
        }
        assertTrue(welcomed);

        CGAccountWrapper.logout();
        await("OnLogout");
        assertFalse(CGAccountWrapper.isUserLoggedIn());
        // A guest created after logout must get a different fpid.
        assertNotEquals(fpid, guestLogin());
    }
    @Test
    public void emailRegisterLoginResetAndBind() throws Exception {
        // nanoTime keeps the address apart from those of earlier tests and runs, so the
        // registration does not hit an existing account.
        String email = "player" + System.nanoTime() + "@example.com";
        CGAccountWrapper.registerWithEmail(email, "secret1");
        String fpid = session(await("OnLoginSuccess")).getString("fpid");
        CGAccountWrapper.logout();
        await("OnLogout");

        // A wrong password gives 1120 and an empty email gives 1105. The correct password then
        // returns the fpid from the registration.
        CGAccountWrapper.loginWithEmail(email, "wrong-password");
        assertEquals(1120, errorCode(await("OnLoginError")));
        CGAccountWrapper.registerWithEmail("", "secret1");
        assertEquals(1105, errorCode(await("OnLoginError")));
        CGAccountWrapper.loginWithEmail(email, "secret1");
        assertEquals(fpid, session(await("OnLoginSuccess")).getString("fpid"));
        CGAccountWrapper.resetPassword(email);
        assertEquals(fpid, await("OnResetPasswordSuccess").getString(CGWrapperUtils.FPID));
        CGAccountWrapper.logout();
        await("OnLogout");

        // Binding the already registered email to the new guest gives 1121. A fresh address binds,
        // and the session keeps the guest's fpid and gains that email.
        String guest = guestLogin();
        CGAccountWrapper.bindEmail(email, "secret1");
        assertEquals(1121, errorCode(await("OnBindAccountError")));
        CGAccountWrapper.bindEmail("bound." + email, "secret1");
        JSONObject bound = session(await("OnBindAccountSuccess"));
        assertEquals(guest, bound.getString("fpid"));
        assertEquals("bound." + email, bound.getString("email"));
    }

    @Test
    public void mobileAccountRegisterLoginResetAndBind() throws Exception {
        // Worked example: a nanoTime ending in 123456 gives the number 5550123456, and the test
        // sends its last six digits, 123456, as the SMS code.
        String mobile = String.valueOf(5550000000L + System.nanoTime() % 1000000);
        String code = mobile.substring(mobile.length() - 6);
        CGAccountWrapper.countryCallingCode();
        assertTrue(await("OnCountryCallingCodeSuccess").getString(CGWrapperUtils.MESSAGE).contains("\"csc\":\"44\""));
        // The last argument is "0" before registering or binding and "1" before the reset that
        // follows.
        CGAccountWrapper.sendSmsCode(mobile, "44", "0");
        await("OnSendSmsCodeSuccess");
        CGAccountWrapper.registerMobile("{\"mobile\":\"" + mobile + "\",\"csc\":\"44\",\"code\":\"" + code + "\",\"password\":\"secret1\"}");
        String fpid = session(await("OnLoginSuccess")).getString("fpid");
        CGAccountWrapper.logout();
        await("OnLogout");

        // A reset with code 000000 before any reset SMS gives 1122. After a reset SMS the matching
        // code succeeds for the same fpid, and the new password then logs in.
        CGAccountWrapper.resetMobilePassword("{\"mobile\":\"" + mobile + "\",\"csc\":\"44\",\"code\":\"000000\",\"password\":\"secret2\"}");
        assertEquals(1122, errorCode(await("OnResetMobilePasswordError")));
        CGAccountWrapper.sendSmsCode(mobile, "44", "1");
        await("OnSendSmsCodeSuccess");
        CGAccountWrapper.resetMobilePassword("{\"mobile\":\"" + mobile + "\",\"csc\":\"44\",\"code\":\"" + code + "\",\"password\":\"secret2\"}");
        assertEquals(fpid, await("OnResetMobilePasswordSuccess").getString(CGWrapperUtils.FPID));
        CGAccountWrapper.loginWithMobile(mobile, "44", "secret2");
        assertEquals(fpid, session(await("OnLoginSuccess")).getString("fpid"));
        CGAccountWrapper.logout();
        await("OnLogout");

        String guest = guestLogin();
        // The bound number is the next one up, for example 5550123457 with code 123457, so it is
        // not the number registered above.
        String other = String.valueOf(Long.parseLong(mobile) + 1);
        CGAccountWrapper.sendSmsCode(other, "44", "0");
        await("OnSendSmsCodeSuccess");
        CGAccountWrapper.bindMobile("{\"mobile\":\"" + other + "\",\"csc\":\"44\",\"code\":\"" + other.substring(other.length() - 6) + "\",\"password\":\"secret1\"}");
        JSONObject bound = session(await("OnBindAccountSuccess"));
        assertEquals(guest, bound.getString("fpid"));
        assertEquals(other, bound.getString("mobile"));
    }

    @Test
    public void socialLoginBindAndBoundToAnother() throws Exception {
        // Login type 2 yields an account whose type name is checked. Type 10 then binds to a new
        // guest, and the bind info lists that binding.
        CGAccountWrapper.login(2);
        JSONObject facebook = session(await("OnLoginSuccess"));
        assertEquals("Facebook", facebook.getString("account_type"));
        CGAccountWrapper.logout();
        await("OnLogout");

        String guest = guestLogin();
        CGAccountWrapper.bind(10);
        assertEquals(guest, session(await("OnBindAccountSuccess")).getString("fpid"));
        // Drops the messages still queued from the bind before the bind info is requested.
        received.clear();
        CGAccountWrapper.getBindSocialInfo();
        JSONObject info = await("OnGetBindInfoSuccess");
        assertEquals(guest, info.getString(CGWrapperUtils.FPID));
        assertTrue(info.getJSONArray(CGWrapperUtils.SOCIAL_DETAIL).getJSONObject(0).has("google"));

        // Binding type 2, whose account already has an owner, fails with 1110 and leaves the guest
        // logged in.
        CGAccountWrapper.bind(2);
        JSONObject error = await("OnBindAccountError");
        assertEquals(1110, errorCode(error));
        assertTrue(CGAccountWrapper.isUserLoggedIn());
        assertEquals(guest, CGLoginSession.getInstance().getFpid());
    }

    @Test
    public void bindElseLoginAndItsConfirmedForm() throws Exception {
        CGAccountWrapper.login(2);
        String facebookOwner = session(await("OnLoginSuccess")).getString("fpid");
        CGAccountWrapper.logout();
        await("OnLogout");

        guestLogin();
        // For a guest, bindOrLogin with an owned type switches to the owner's account: ISBIND is
        // false and the session fpid is the owner's.
        CGAccountWrapper.bindOrLogin(2);
        JSONObject switched = await("OnBindOrLoginSuccess");
        assertFalse(switched.getBoolean(CGWrapperUtils.ISBIND));
        assertEquals(facebookOwner, session(switched).getString("fpid"));
        CGAccountWrapper.logout();
        await("OnLogout");

        guestLogin();
        // The confirm form first reports the owner's fpid and waits. AgainConfirmLogin(true) then
        // completes the switch.
        CGAccountWrapper.BindOrLoginWithAgainConfirmLogin(2);
        assertEquals(facebookOwner, await("OnBindOrLoginWithAgainConfirm").getString(CGWrapperUtils.FPID));
        CGAccountWrapper.AgainConfirmLogin(true);
        assertEquals(facebookOwner, session(await("OnBindOrLoginSuccess")).getString("fpid"));
    }

    @Test
    public void cgidLoginPortalAndLifecycle() throws Exception {
        String guest = guestLogin();
        // nanoTime keeps the CG-ID unique across runs.
        String uid = "cg" + System.nanoTime();
        CGCgidWrapper.loginWithCgid(uid, "token-1");
        // With a guest logged in, the CG-ID login binds: ISBIND is true, the session keeps the
        // guest's fpid, and the CG-ID info reports result "1".
        JSONObject bound = await("OnBindOrLoginSuccess");
        assertTrue(bound.getBoolean(CGWrapperUtils.ISBIND));
        assertEquals(guest, session(bound).getString("fpid"));
        assertEquals("1", new JSONObject(await("CaltaNixCgidInfo").getString("user_info")).getString("result"));
        // the account's CG-ID code logs the CG-ID in
        assertEquals(uid, await("OnCgIdAutoLogin").getString("cgid"));
        assertTrue(await("CaltaNixCgidInfo").getString("user_info").contains(uid));
        CGAccountWrapper.logout();
        await("OnLogout");
        // Logging the account out also logs out the CG-ID.
        assertFalse(CGCgidWrapper.isLogin());

        // After a type-0 login, the CG-ID info names uid again without another loginWithCgid.
        CGAccountWrapper.login(0);
        assertTrue(await("CaltaNixCgidInfo").getString("user_info").contains(uid));
        assertTrue(CGCgidWrapper.isLogin());
        assertTrue(CGCgidWrapper.getCgidUserData().contains(uid));
        CGCgidWrapper.startCgUI();
        assertFalse(await("CaltaNixUIShow").has(CGWrapperUtils.ERROR));
        // Pausing and resuming the activity leads to an unread-count refresh message.
        controller.pause().resume();
        await("CaltaNixCgidUnreadCountRefreshed");
    }

    @Test
    public void playGamesFirstLogin() throws Exception {
        CGAccountWrapper.loginWithPGSPrior();
        // Before any type-17 sign-in, the prior-login call answers with status 0 instead of
        // logging in.
        assertEquals(0, await("OnSwitchPGSAccountStatus").getInt("CGSwitchAccountStatus"));
        CGAccountWrapper.login(17);
        String pgs = session(await("OnLoginSuccess")).getString("fpid");
        CGAccountWrapper.logout();
        await("OnLogout");

        // signed in with Play Games before: the silent sign-in finds its account
        CGAccountWrapper.loginWithPGSPrior();
        assertEquals(pgs, session(await("OnLoginSuccess")).getString("fpid"));
    }

    @Test
    public void accountInfoAgeGuardianAndVipMall() throws Exception {
        CGAccountWrapper.getAccountInfo();
        // Without a login, the account info request answers 1102.
        assertEquals(1102, errorCode(await("OnAccountInfoCallback")));

        String fpid = guestLogin();
        CGAccountWrapper.setAgeInfo("{\"age\":15}");
        assertFalse(await("OnSetAgeInfoCallback").has(CGWrapperUtils.ERROR));
        CGAccountWrapper.getAccountInfo();
        JSONObject info = awaitAccountInfo(fpid);
        // Account info sent unasked after the login may lack the compliance field, so messages are
        // read until one has it.
        while (!info.has("compliance")) {
            info = awaitAccountInfo(fpid);
        }
        assertEquals(0, info.getJSONObject("compliance").getInt("consent_status"));
        CGAccountWrapper.sendAccreditEmail("not-an-email");
        // A malformed guardian address gives 1105. A valid address and the VIP mall authorization
        // both answer without an error field.
        assertEquals(1105, errorCode(await("OnSendAccreditEmailCallback")));
        CGAccountWrapper.sendAccreditEmail("guardian@example.com");
        assertFalse(await("OnSendAccreditEmailCallback").has(CGWrapperUtils.ERROR));
        CGAccountWrapper.authorizeVipMallUser("{\"vip_code\":\"v1\"}");
        assertFalse(await("OnAuthorizeVipMallUserCallback").has(CGWrapperUtils.ERROR));
    }

    @Test
    public void userCenterAndClearingAllDevicesAnswer() throws Exception {
        // With no login, the user center answers OnUserCenterOpenFailed and clearing all devices
        // answers 1006.
        CGAccountWrapper.showUserCenter();
        await("OnUserCenterOpenFailed");
        CGAccountWrapper.showClearLoginStatusAllDevices();
        assertEquals(1006, errorCode(await("ClearLoginStatusAllDevicesCallback")));
    }

    @Test
    public void failedSessionCheckLogsOutAndTellsTheGame() throws Exception {
        guestLogin();
        // An altered session key makes the session check of the next login fail, which logs out
        // and sends OnLogout.
        CGLoginSession.getInstance().setSessionKey("expired");
        CGAccountWrapper.login(0);
        await("OnLogout");
        assertFalse(CGAccountWrapper.isUserLoggedIn());
    }
    @Test
    public void bindWindowAndRemovalDialogOpen() throws Exception {
        // Waits for the account info that follows the guest login before opening the window.
        awaitAccountInfo(guestLogin());
        WindowManager.getInstance().showWindow(WindowId.BindAccount);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        // a button for each social type of the config that the account has not bound
        LinearLayout buttons = window.findViewById(ResourceUtils.getId(controller.get(), "dd__account_bind_large_ly"));
        // A fresh guest has bound nothing, so the two buttons stand for two social types of the
        // config.
        assertEquals(2, buttons.getChildCount());

        // IS_CHINA is static, so the finally block restores it together with the delegate and the
        // removal state, which later tests would otherwise inherit.
        ContextConstantUtils.IS_CHINA = true;
        try {
            // Status 1 with a detail object sets the state to Removing before the revoke dialog
            // opens.
            CGRemoveAccountManager.getInstance().setAccountRemovalStatus(new JSONObject("{\"account_remove_status\":1,\"account_remove_detail\":"
                    + "{\"application_time\":\"2026-12-01\",\"delete_time\":\"2026-12-31\",\"surplus_time\":19,\"delay_time\":0}}"));
            List<AccountRemovalBean> results = new ArrayList<>();
            // Results that the dialog reports through the manager's delegate are collected in
            // order.
            CGRemoveAccountManager.getInstance().setDelegate(results::add);
            CGRemovalAccountDialogUtils.showRevokeAccountView(false);
            idle();
            Dialog removal = ShadowDialog.getLatestDialog();
            assertNotSame(window, removal);
            assertTrue(removal.isShowing());
            // "continue removal" tells the game the withdrawal was cancelled
            removal.findViewById(ResourceUtils.getId(controller.get(), "left_tv")).performClick();
            // The first result reported carries error 1132.
            assertEquals(1132, results.get(0).error.getErrCode());
        } finally {
            // The manager is a shared singleton, so its delegate and state are cleared even when
            // an assertion fails.
            CGRemoveAccountManager.getInstance().setDelegate(null);
            ContextConstantUtils.IS_CHINA = false;
            CGRemoveAccountManager.getInstance().logout();
        }
    }
    @Test
    public void regionalAgeComplianceAndItsTestPath() throws Exception {
        // The compliance wrapper reports into the same list as the account wrappers.
        CGRegionalComplianceWrapper.setDelegate(this::receive);
        CGRegionalComplianceWrapper.getAgeComplianceInfo("{}");
        // With no test info set, the request fails with 3001.
        assertEquals(3001, errorCode(await("OnGetAgeComplianceInfoFailed")));
        try {
            // Test info makes the next request succeed with it. An empty info with an error makes
            // it fail with that error's code, 3003.
            CGRegionalComplianceWrapper.setTestAgeComplianceInfo("{\"lowerBound\":13,\"upperBound\":15,\"ageSignals\":{\"userStatus\":1,\"installID\":\"i1\"}}", "null");
            CGRegionalComplianceWrapper.getAgeComplianceInfo("{}");
            assertTrue(await("OnGetAgeComplianceInfoSuccess").getString(CGWrapperUtils.MESSAGE).contains("13"));
            CGRegionalComplianceWrapper.setTestAgeComplianceInfo("", "{\"errorCode\":3003}");
            CGRegionalComplianceWrapper.getAgeComplianceInfo("{}");
            assertEquals(3003, errorCode(await("OnGetAgeComplianceInfoFailed")));
        } finally {
            // Both arguments go back to "null", as the error was when only the info was set, so
            // later tests are not answered from test info.
            CGRegionalComplianceWrapper.setTestAgeComplianceInfo("null", "null");
        }
    }
}
