/*
 * Exercises Google and Facebook sign-in and the Firestore document, sub-collection, listener and
 * upload calls that SDKManager offers the game. Each call's answer to Unity is read back through
 * BridgeHost. Each test signs out of FirebaseAuth, launches the Unity activity and takes the
 * SDKManager instance. Sign-in is completed by answering the activity's started-for-result request
 * through its Robolectric shadow. Answers are checked right after each call returns, without
 * waiting, so they are expected to be sent within the call. Reads, writes and listeners answer
 * only once a user is signed in.
 */
package lansavan.cd.sdk.firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import coloring.color.number.happy.paint.art.drawing.puzzle.UnityPlayerActivity;
import lansavan.cd.sdk.BridgeHost;
import lansavan.cd.sdk.SDKManager;

/** Sign-in and cloud save as the game drives them through SDKManager. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreCenterTest {
    private ActivityController<UnityPlayerActivity> controller;
    private SDKManager sdk;

    @Before
    public void setUp() throws Exception {
        // Signing out before the launch keeps an earlier test's user from carrying over.
        FirebaseAuth.getInstance().signOut();
        controller = BridgeHost.launch(new Intent());
        sdk = SDKManager.getInstance();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Google's sign-in screen answers the request SDKManager's activity started. */
    private void signInWithGoogle(String accountId, int resultCode) {
        sdk.loginGoogle("OnLogin");
        Activity activity = controller.get();
        // Answers the request the activity started with resultCode. The data carries "id" and
        // "id_token" ("token-" plus the id). A null accountId gives null data, as in a cancelled
        // sign-in.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = accountId == null ? null : new Intent().putExtra("id", accountId).putExtra("id_token", "token-" + accountId);
        shadowOf(activity).receiveResult(request, resultCode, result);
    }

    private static JSONObject last(String method) {
        List<String> sent = BridgeHost.sent(method);
        // Fails with the method name if nothing was sent; otherwise it parses the newest answer
        // with fastjson.
        assertFalse(method + " was not sent", sent.isEmpty());
        return JSON.parseObject(sent.get(sent.size() - 1));
    }

    @Test
    public void googleAndFacebookSignInGiveTheUserUntilSignOut() {
        signInWithGoogle("g-1", Activity.RESULT_OK);
        JSONObject login = last("OnLoginResultMessage");
        assertEquals("Success", login.getString("LoginResult"));
        assertEquals("Google", login.getString("LoginPlatform"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The UserId sent to Unity must be FirebaseAuth's uid, not the Google account id.
        assertEquals(uid, login.getString("UserId"));

        sdk.getLoginUserInfo();
        assertEquals(uid, last("OnGetUserInfo").getString("UserId"));

        // After logoutClient(0) returns true, getLoginUserInfo answers an empty string instead of
        // JSON. That is why the raw sent list is read here rather than using last.
        assertTrue(sdk.logoutClient(0));
        sdk.getLoginUserInfo();
        List<String> info = BridgeHost.sent("OnGetUserInfo");
        assertEquals("", info.get(info.size() - 1));

        // Facebook's screen answers with its access token and user.
        sdk.loginFacebook("OnLogin");
        Activity activity = controller.get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-1").putExtra("name", "Ann"));
        JSONObject facebook = last("OnLoginResultMessage");
        assertEquals("Success", facebook.getString("LoginResult"));
        assertEquals("Facebook", facebook.getString("LoginPlatform"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), facebook.getString("UserId"));
        // Logs out of Facebook so its session does not reach later tests.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void documentsAreWrittenMergedReadAndAKeyDeleted() {
        signInWithGoogle("g-2", Activity.RESULT_OK);
        // With valueIsJsonStr true, the string {"lv":3} is stored as an object under "progress".
        // The batch stores coins as the plain string "10" and bag as the array [1,2]. The two
        // writes give two "true" answers.
        sdk.updateOrAddDocData("saves", "{\"data\":\"{\\\"lv\\\":3}\",\"valueIsJsonStr\":true}", "progress");
        sdk.batchUpdateOrAddDocData("batch-1", "saves",
                "[{\"key\":\"coins\",\"value\":\"10\",\"valueIsJsonStr\":false},{\"key\":\"bag\",\"value\":\"[1,2]\",\"valueIsJsonStr\":true}]");
        assertEquals(List.of("true", "true"), BridgeHost.sent("OnUpdateOrAddData"));

        // An empty key reads the whole document, which is also expected to hold a positive numeric
        // "time".
        sdk.getFirebaseDocData("saves", "");
        JSONObject doc = last("OnGetStoreData");
        assertEquals("Success", doc.getString("fireFlag"));
        JSONObject data = doc.getJSONObject("fireData");
        assertEquals(3, data.getJSONObject("progress").getIntValue("lv"));
        assertEquals("10", data.getString("coins"));
        assertEquals("[1,2]", data.getJSONArray("bag").toJSONString());
        assertTrue(Long.parseLong(data.getString("time")) > 0);

        // Naming a key returns only that field's value as fireData, here "10".
        sdk.getFirebaseDocData("saves", "coins");
        assertEquals("10", last("OnGetStoreData").getString("fireData"));

        // The delete answers "true", and a later whole-document read must lack coins.
        sdk.deleteFirebaseDocKey("saves", "coins");
        assertEquals("true", BridgeHost.sent("OnDelStoreDataKey").get(0));
        sdk.getFirebaseDocData("saves", "");
        assertFalse(last("OnGetStoreData").getJSONObject("fireData").containsKey("coins"));
    }

    @Test
    public void subCollectionIsWrittenInOneBatchAndListed() {
        signInWithGoogle("g-3", Activity.RESULT_OK);
        // Writes p1 and p2 into sub-collection pics in one batch. The answer echoes the batch key
        // "pics-1" with result "true". Listing the sub-collection returns each entry as an object
        // under its key.
        sdk.batchSetSubCollectionData("pics-1", "saves", "pics",
                "[{\"key\":\"p1\",\"value\":\"{\\\"colored\\\":5}\"},{\"key\":\"p2\",\"value\":\"{\\\"colored\\\":7}\"}]");
        JSONObject result = last("OnBatchSetSubCollectionData");
        assertEquals("pics-1", result.getString("key"));
        assertEquals("true", result.getString("result"));

        sdk.getFirebaseSubCollectionData("saves", "pics");
        JSONObject list = last("OnGetStorePicListData").getJSONObject("fireData");
        assertEquals(5, list.getJSONObject("p1").getIntValue("colored"));
        assertEquals(7, list.getJSONObject("p2").getIntValue("colored"));
    }

    @Test
    public void listenersHearChangesUntilRemoved() {
        signInWithGoogle("g-4", Activity.RESULT_OK);
        sdk.batchUpdateOrAddDocData("b", "saves", "[{\"key\":\"coins\",\"value\":\"1\",\"valueIsJsonStr\":false}]");
        // One listener watches the whole document and one watches key coins; both answer on the
        // Unity method named after the collection. The count is taken after registering, so any
        // sends made at registration are left out.
        sdk.addFireDataListener("saves");
        sdk.addTargetKeyListener("saves", "coins");
        int before = BridgeHost.sent("saves").size();

        // Changing coins fires both listeners. The document listener sends the full data first,
        // then the key listener sends fireKey and fireData.
        sdk.batchUpdateOrAddDocData("b", "saves", "[{\"key\":\"coins\",\"value\":\"2\",\"valueIsJsonStr\":false}]");
        List<String> heard = BridgeHost.sent("saves").subList(before, BridgeHost.sent("saves").size());
        assertEquals(2, heard.size());
        assertEquals("2", JSON.parseObject(heard.get(0)).getString("coins"));
        assertEquals("coins", JSON.parseObject(heard.get(1)).getString("fireKey"));
        assertEquals("2", JSON.parseObject(heard.get(1)).getString("fireData"));

        // Changing only gems adds one message, from the document listener. The coins listener
        // stays silent, so the total is before + 3.
        sdk.batchUpdateOrAddDocData("b", "saves", "[{\"key\":\"gems\",\"value\":\"9\",\"valueIsJsonStr\":false}]");
        assertEquals(before + 3, BridgeHost.sent("saves").size());

        // Once both listeners are removed, a further change to coins sends nothing.
        sdk.removeFireDataListener("saves");
        sdk.removeTargetKeyListener("saves", "coins");
        sdk.batchUpdateOrAddDocData("b", "saves", "[{\"key\":\"coins\",\"value\":\"3\",\"valueIsJsonStr\":false}]");
        assertEquals(before + 3, BridgeHost.sent("saves").size());
    }

    @Test
    public void uploadAnswersSuccessUnlessTheFileIsMissing() throws Exception {
        // A three-byte temporary file uploads with "Success". A non-existent file in the same
        // directory answers "Failed".
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        sdk.uploadFile(file.getPath(), "avatars/a.png");
        assertEquals("Success", last("OnUploadFile").getString("result"));

        sdk.uploadFile(new File(file.getParent(), "missing.png").getPath(), "avatars/b.png");
        assertEquals("Failed", last("OnUploadFile").getString("result"));
    }

    @Test
    public void failuresAnswerUnityOrSendNothing() {
        // No user signed in: reads, writes and listeners send nothing; a key delete answers false.
        sdk.getFirebaseDocData("saves", "");
        sdk.updateOrAddDocData("saves", "{\"data\":\"1\",\"valueIsJsonStr\":false}", "coins");
        sdk.addFireDataListener("saves");
        sdk.deleteFirebaseDocKey("saves", "coins");
        assertTrue(BridgeHost.sent("OnGetStoreData").isEmpty());
        assertTrue(BridgeHost.sent("OnUpdateOrAddData").isEmpty());
        assertTrue(BridgeHost.sent("saves").isEmpty());
        // The key delete is the only call here that answers while signed out, and it answers
        // "false".
        assertEquals(List.of("false"), BridgeHost.sent("OnDelStoreDataKey"));

        // Sign-in cancelled on Google's screen and on Facebook's.
        signInWithGoogle(null, Activity.RESULT_CANCELED);
        assertEquals("Failed", last("OnLoginResultMessage").getString("LoginResult"));
        sdk.loginFacebook("OnLogin");
        Activity activity = controller.get();
        // A cancelled Facebook result with no data answers "Failed" with the reason "Login
        // facebook cancel".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        JSONObject fb = last("OnLoginResultMessage");
        assertEquals("Failed", fb.getString("LoginResult"));
        assertEquals("Login facebook cancel", fb.getString("Reason"));

        // A missing document reads as an empty one; bad JSON answers false.
        signInWithGoogle("g-5", Activity.RESULT_OK);
        sdk.getFirebaseDocData("nothing-here", "");
        assertEquals("{}", last("OnGetStoreData").getString("fireData"));
        // The signed-out write earlier sent nothing, so this "false" is the only OnUpdateOrAddData
        // answer in the list.
        sdk.batchUpdateOrAddDocData("b", "saves", "not json");
        assertEquals(List.of("false"), BridgeHost.sent("OnUpdateOrAddData"));
        // An unclosed JSON array fails the batch, and the answer's result is "false".
        sdk.batchSetSubCollectionData("k", "saves", "pics", "[not json");
        assertEquals("false", last("OnBatchSetSubCollectionData").getString("result"));
    }
}
