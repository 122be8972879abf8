/*
 * Connects a host activity to Firebase. It signs the user in to Firebase Auth through Google or
 * Facebook, reads and writes the signed-in user's Firestore document and its sub-collections,
 * keeps snapshot listeners on that document, and uploads files to Firebase Storage. The
 * string-based public methods report asynchronously by sending JSON or "true"/"false" text to
 * named Unity methods through SDKManager.send2Unity. Both sign-in flows share mOnLoginListener and
 * mCurReason. A login call stores the listener, and the result arrives later through
 * onActivityResult, which the activity must forward, then through firebaseAuthWithGoogle or the
 * Facebook callback and checkResult. Data methods use the current user's uid as the document id,
 * so they need a signed-in user.
 */
package lansavan.cd.sdk.firestore;

import static lansavan.cd.sdk.firestore.OnLoginCallBackData.LoginResult.Cancel;
import static lansavan.cd.sdk.firestore.OnLoginCallBackData.LoginResult.Failed;
import static lansavan.cd.sdk.firestore.OnLoginCallBackData.LoginResult.Logined;
import static lansavan.cd.sdk.firestore.OnLoginCallBackData.LoginResult.Success;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.firestorage.dao.OnUpLoadListener;
import lansavan.cd.sdk.firestore.dao.OnRecieveDataChangeListener;
import lansavan.cd.sdk.firestore.dao.OnGetDocSnapshotListener;
import lansavan.cd.sdk.firestore.dao.OnGetQuerySnapshotListener;
import lansavan.cd.sdk.firestore.dao.OnLoginListener;
import lansavan.cd.sdk.firestore.dao.OnUpdateDocListener;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class FirestoreCenter {
    private FirebaseFirestore mFirebaseFirestore;
    private FirebaseAuth mAuth;
    /**
     * Held weakly so this object does not keep the activity alive; UnityActivity() then yields
     * null.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Set after a successful credential sign-in in either flow and handed to the login listener;
     * it is not refreshed on sign-out.
     */
    private FirebaseUser mFirebaseUser;
    /**
     * Written when loginGoogle or loginFacebook finds a user who is already signed in.
     */
    private String mUserId;
    /**
     * Failure text shared by both sign-in flows. It starts empty and the failure branches only
     * overwrite it, never reset it, and it is passed to the listener on success as well.
     */
    private String mCurReason = "";
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    /**
     * The pending sign-in listener. It is stored only when an interactive sign-in starts, and it
     * is kept afterwards, so each later result reaches the most recently stored listener.
     */
    private OnLoginListener mOnLoginListener;
    /**
     * Static, so it is shared by every instance. Once getLoginUserInfo sets it, later calls skip
     * AnalyticsControl.setUserId; nothing shown resets it.
     */
    public static boolean IsGetLogin = false;

    //数据监听
    private ArrayList<Object> mTargetKeyUpdateListenerList;
    /**
     * One registration per collection path, added by addFireDataListener and removed by
     * removeFireDataListener; the containsKey check there keeps paths unique.
     */
    private final Map<String, ListenerRegistration> mDataListenerMap = new HashMap<>();
    /**
     * Filled alongside mTargetKeyUpdateListenerList, so removeTargetKeyListener can go from a list
     * entry to the registration it must detach.
     */
    private final Map<FirestoreTargetKeyDefine, ListenerRegistration> mTargetKeyRegistrationMap = new HashMap<>();
    /**
     * Returns null when no activity was given or it has been collected; callers use the result
     * without a check.
     */
    private Activity UnityActivity() {
        if (mActivityRef != null) return mActivityRef.get();
        return null;
    }

    /**
     * Asks FirebaseAuth each time instead of returning mFirebaseUser, so a sign-out is seen at
     * once.
     */
    public FirebaseUser getFirebaseUser() {
        if (mAuth != null) {
            return mAuth.getCurrentUser();
        }
        return null;
    }

    /**
     * Any Firebase user who is already signed in, from whatever provider, is reported
     * synchronously with no Google UI. Otherwise the listener is stored and the Google sign-in
     * screen is launched.
     */
    public void loginGoogle(OnLoginListener listener) {
        if(mAuth != null) {
            //如果登陆过
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            if (firebaseUser != null) {
                this.mUserId = firebaseUser.getUid();
                listener.onLogin(firebaseUser, mCurReason);
            } else {
                mOnLoginListener = listener;
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The request code 9001 must match the check in onActivityResult, which only runs
                // if the activity forwards its results here.
                UnityActivity().startActivityForResult(signInIntent, 9001);
            }
        }
    }

    /**
     * Works like loginGoogle, but the interactive result comes through the FacebookCallback
     * registered in the constructor. That callback needs mCallbackManager to receive the activity
     * results.
     */
    public void loginFacebook(OnLoginListener listener){
        if(mAuth != null){
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            if(firebaseUser != null){
                this.mUserId = firebaseUser.getUid();
                listener.onLogin(firebaseUser, mCurReason);
            }else{
                mOnLoginListener = listener;
                LoginManager.getInstance().logInWithReadPermissions(UnityActivity(), Arrays.asList("public_profile"));
            }
        }
    }

    /**
     * Sets Firestore to run without on-disk persistence. Firestore rejects settings changes once
     * the instance has been used, so this object must be constructed before any other Firestore
     * call in the process.
     */
    public FirestoreCenter(Activity unityActivity) {

        if (mFirebaseFirestore == null) {
            mFirebaseFirestore = FirebaseFirestore.getInstance();
        }
        FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        mFirebaseFirestore.setFirestoreSettings(firestoreSettings);

        // Auth is fetched unconditionally, so the mAuth null checks elsewhere only matter if this
        // line is skipped.
        mAuth = FirebaseAuth.getInstance();

        mActivityRef = new WeakReference<>(unityActivity);

        //数据监听
        mTargetKeyUpdateListenerList = new ArrayList<>();


        // The ID token requested here, using the string resource default_web_client_id, is what
        // firebaseAuthWithGoogle exchanges for a Firebase credential. Without requestIdToken the
        // account's token is null and the sign-in reaches no Firebase user.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(unityActivity.getString(ResourcesHelper.getStringId(unityActivity, "default_web_client_id")))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(unityActivity, gso);

        //facebook登陆
        mCallbackManager = CallbackManager.Factory.create();
        // Registered on the LoginManager singleton. Facebook results only reach it when
        // onActivityResult passes them into mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogCenter.i("UnityFirestore", "Login fb suc");
                Profile profile = Profile.getCurrentProfile();
                // checkResult needs both a token and a profile. When the profile is not loaded
                // yet, the check is deferred until the tracker reports a profile change.
                if (profile == null) {
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(
                                Profile oldProfile,
                                Profile currentProfile) {
                            // Tracking stops once a real profile arrives. checkResult still runs
                            // on a null profile and then reports the "profile is null" failure.
                            if (currentProfile != null) {
                                mProfileTracker.stopTracking();
                            }
                            checkResult(Success);
                        }
                    };
                } else {
                    LogCenter.i("facebook - profile", profile.getFirstName());
                    checkResult(Success);
                }
            }

            @Override
            public void onCancel() {
                // The reason is set before checkResult, which passes mCurReason to the listener
                // together with a null user.
                mCurReason = "Login facebook cancel";
                LogCenter.i("UnityFirestore", mCurReason);
                checkResult(Cancel);
            }

            @Override
            public void onError(FacebookException exception) {
                mCurReason = "Login facebook error： " + exception.getMessage();
                LogCenter.e("UnityFirestore", mCurReason);
                checkResult(Failed);
            }
        });
    }

    /**
     * Single server read. The listener gets the snapshot on success, and this may be a snapshot
     * whose exists() is false when the document is missing, or null when the read fails. With no
     * Firestore instance, no callback happens.
     */
    public void getDocumentInfo(@NonNull String collectionPath, @NonNull String documentId, @NonNull OnGetDocSnapshotListener listener) {
        if (mFirebaseFirestore != null) {
            mFirebaseFirestore.collection(collectionPath).document(documentId).get().addOnCompleteListener(
                    task -> {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            listener.getDocSnapshotListener(documentSnapshot);
                        } else {
                            listener.getDocSnapshotListener(null);
                        }
                    }
            );

        }

    }
    /**
     * Update-or-create. update() fails on a missing document, so the document is read first; if it
     * is absent, an empty one is created and then updated. Because the write goes through
     * update(), each key in data replaces that whole field, and dotted keys address nested fields.
     * The listener is called exactly once with true or false on every path.
     */
    public void setData(@NonNull String collectionPath, @NonNull String documentId, @NonNull Map<String, Object> data, @NonNull OnUpdateDocListener listener) {
        final DocumentReference documentReference = mFirebaseFirestore.collection(collectionPath).document(documentId);

        documentReference.get().addOnCompleteListener(task -> {
               if (task.isSuccessful()) {
                   if (task.getResult().exists()) {
                       documentReference.update(data).addOnCompleteListener(task1 -> {
                           if (task1.isSuccessful()) {
                               listener.onUpdateDoc(true);
                           } else {
                               listener.onUpdateDoc(false);
                               LogCenter.eTest("setData update Failed: " + task1.getException().getMessage());
                           }
                       });
                   } else {
                       // Merging an empty map creates the document without overwriting fields that
                       // another writer may have added since the read.
                       documentReference.set(new HashMap<>(), SetOptions.merge()).addOnCompleteListener(task2 -> {
                           if (task2.isSuccessful()) {
                               documentReference.update(data).addOnCompleteListener(task3 -> {
                                   if (task3.isSuccessful()) {
                                       listener.onUpdateDoc(true);
                                   } else {
                                       listener.onUpdateDoc(false);
                                   }

                               });

                           } else {
                               listener.onUpdateDoc(false);
                               LogCenter.eTest("setData set Failed: " + task2.getException().getMessage());
                           }
                       });

                   }
               } else {
                   listener.onUpdateDoc(false);
               }
               }
        );


    }

    /**
     * The hosting activity must call this from its own onActivityResult. Request code 9001
     * completes Google sign-in, and every result, including that one, is also passed to the
     * Facebook CallbackManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so the catch
                // branch still informs the listener, with a null account.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                firebaseAuthWithGoogle(null);
                Log.e("UnityFirestore", "Google sign in failed: " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Three outcomes. A null account gives the listener a null user and sets a reason. An empty ID
     * token passes mFirebaseUser, which holds whatever an earlier sign-in left or null, with the
     * current reason. Otherwise the token is exchanged for a Firebase sign-in.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        if (account != null) {
            String idToken = account.getIdToken();
            if(idToken != null && !idToken.isEmpty()){
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(UnityActivity(), task -> {
                            if (task.isSuccessful()) {
                                mFirebaseUser = mAuth.getCurrentUser();
                                if (mOnLoginListener != null) {
                                    LogCenter.i("UnityFirestore", mFirebaseUser.getUid());
                                    mOnLoginListener.onLogin(mFirebaseUser, mCurReason);
                                }
                            } else {
                                if (mOnLoginListener != null) {
                                    mCurReason = "signInWithCredential: failure, " + task.getException();
                                    mOnLoginListener.onLogin(null, mCurReason);
                                    LogCenter.eTest(mCurReason);
                                }
                            }

                        });
            }else{
                if (mOnLoginListener != null) {
                    mOnLoginListener.onLogin(mFirebaseUser, mCurReason);
                }
            }
        } else {
            if (mOnLoginListener != null) {
                mCurReason = "GoogleSignInAccount is null";
                mOnLoginListener.onLogin(null, mCurReason);
            }
        }

    }

    /**
     * Maps a missing token and an expired token to null, so checkResult treats them alike.
     */
    private AccessToken getFacebookAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ((accessToken == null) || (accessToken.isExpired())) {
            accessToken = null;
        }
        return accessToken;
    }

    /**
     * Logined is treated as Success. A Success needs a current Facebook token and profile, which
     * are exchanged for a Firebase credential; the listener then gets the Firebase user or null.
     * Cancel and Failed go straight to the listener with a null user and the reason set by the
     * Facebook callback.
     */
    private void checkResult(OnLoginCallBackData.LoginResult result) {
        if (result.equals(Logined)) {
            result = Success;
        }
        if (result.equals(Success)) {
            AccessToken accessToken = getFacebookAccessToken();
            Profile profile = Profile.getCurrentProfile();
            if (accessToken != null && profile != null) {
                Log.d("UnityFirestore", "firebaseAuthWithFacebook:" + profile.getId());
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                mFirebaseUser = mAuth.getCurrentUser();
                            } else {
                                mCurReason = "login firebase from facebook failed: " + task.getException().getMessage();
                                LogCenter.eTest(mCurReason);
                            }
                            // On failure the listener receives a null user together with the
                            // failure reason.
                            callListener(task.isSuccessful() ? mFirebaseUser : null, mCurReason);
                        });
            } else {
                mCurReason = "login firebase from facebook failed: token is null or profile is null";
                callListener(null, mCurReason);
            }

        } else {
            callListener(null, mCurReason);
        }

    }

    /**
     * A null reason becomes "" so listeners never see null. Without a pending listener the result
     * is dropped.
     */
    private void callListener(FirebaseUser user, String reason) {
        if (reason == null) reason = "";
        if (mOnLoginListener != null) {
            mOnLoginListener.onLogin(user, reason);
        }
    }

    /**
     * Returns null when there is no user or the uid is empty, so callers test a single value.
     */
    private String getFirebaseUserUid() {
        FirebaseUser firebaseUser = getFirebaseUser();
        String ret = null;
        if (firebaseUser != null) {
            String firebaseUserId = firebaseUser.getUid();
            if (firebaseUserId != null && !firebaseUserId.isEmpty()) {
                ret = firebaseUserId;
            }
        }
        return ret;
    }


    //===========================================以下是提供给U3D所需要的方法===========================================================================

    public boolean logout(int loginPlatform) {
        // Codes: 0 signs out of Firebase, 1 out of Facebook, 2 out of Google; any other value does
        // nothing and still returns true. Only a synchronous exception gives false; the Google
        // sign-out task is not awaited. Because the login methods short-circuit on an existing
        // Firebase user, code 0 is what makes them show their sign-in UI again.
        boolean ret = true;
        try {
            switch (loginPlatform) {
                case 0: // Firebase
                    if (mAuth != null) {
                        mAuth.signOut();
                    }
                    break;
                case 1: // Facebook
                    LoginManager.getInstance().logOut();
                    break;
                case 2: // Google
                    if (mGoogleSignInClient != null) {
                        mGoogleSignInClient.signOut();
                    }
                    break;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Sends OnGetUserInfo with the current user as JSON, or an empty string when nobody is signed
     * in. LoginPlatform is always "Unknown" because the provider is not read here.
     */
    public void getLoginUserInfo(Activity activity) {
        FirebaseUser firebaseUser = getFirebaseUser();
        String userInfoJson = "";
        if (firebaseUser != null) {
            JSONObject userInfoJsonObj = new JSONObject();

            try {
                String displayName = "";
                displayName = firebaseUser.getDisplayName();
                // With no display name, the email is used instead; it can be null too, and then
                // the UserName value is null.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = firebaseUser.getEmail();
                }
                userInfoJsonObj.put("UserName", displayName);
                userInfoJsonObj.put("UserId", firebaseUser.getUid());
                userInfoJsonObj.put("UserPhoto", firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "");
                userInfoJsonObj.put("LoginResult", "Success");
                userInfoJsonObj.put("LoginPlatform", "Unknown");
                // Only the first call that finds a user sets the analytics user id.
                if (IsGetLogin == false && getFirebaseUser() != null) {
                    IsGetLogin = true;
                    AnalyticsControl.setUserId(activity,firebaseUser.getUid());
                }
            } catch (Exception ex) {
                // Fields put before the exception stay in the object; only LoginResult is
                // overwritten with "Failed".
                try {
                    userInfoJsonObj.put("LoginResult", "Failed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            }
            userInfoJson = userInfoJsonObj.toString();
            LogCenter.eTest("login user info: " + JSON.toJSONString(userInfoJsonObj));
        }
        SDKManager.getInstance().send2Unity("OnGetUserInfo", userInfoJson);
    }

    /**
     * Sends OnLoginResultMessage once per listener call with Reason, LoginPlatform "Facebook" and
     * LoginResult. On success it also sends UserName (display name, else email), UserId and
     * UserPhoto, each only when present. The reply can be synchronous when a Firebase user already
     * exists.
     */
    public void loginFacebook(Activity activity, String param) {
        // A one-element array lets the lambda assign the text it builds.
        final String[] unityJsonString = {""};
        loginFacebook((user, reason) -> {
            JSONObject userInfoJsonObj = new JSONObject();

            // Reason and platform are put outside the try, so they are present on both success and
            // failure.
            userInfoJsonObj.put("Reason", reason);
            userInfoJsonObj.put("LoginPlatform", "Facebook");
            try {
                if (user != null) {
                    String UserName = user.getDisplayName();
                    String UserId = user.getUid();
                    Uri UserPhoto = user.getPhotoUrl();;
                    if (TextUtils.isEmpty(UserName)) {
                        UserName = user.getEmail();
                    }

                    if(!TextUtils.isEmpty(UserName))
                        userInfoJsonObj.put("UserName", UserName);
                    if(!TextUtils.isEmpty(UserId))
                        userInfoJsonObj.put("UserId", user.getUid());
                    if(UserPhoto != null)
                        userInfoJsonObj.put("UserPhoto", UserPhoto.toString());
                    userInfoJsonObj.put("LoginResult", "Success");
                    // Unlike getLoginUserInfo, this sets the analytics user id on every successful
                    // login.
                    AnalyticsControl.setUserId(activity,user.getUid());
                } else {
                    userInfoJsonObj.put("LoginResult", "Failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            unityJsonString[0] = userInfoJsonObj.toString();
            SDKManager.getInstance().send2Unity("OnLoginResultMessage", unityJsonString[0]);
            if (user != null) {
                LogCenter.eTest("UserId: "+user.getUid());
                LogCenter.eTest("ProviderId: "+user.getProviderId());
            }
        });
    }

    /**
     * Same reply format as the Facebook overload, with LoginPlatform "Google" and the Google flow
     * behind it.
     */
    public void loginGoogle(Activity activity, String param) {
        final String[] unityJsonString = {""};
        loginGoogle((user, reason) -> {
            JSONObject userInfoJsonObj = new JSONObject();
            userInfoJsonObj.put("Reason", reason);
            userInfoJsonObj.put("LoginPlatform", "Google");
            try {
                if (user != null) {
                    String UserName = user.getDisplayName();
                    String UserId = user.getUid();
                    Uri UserPhoto = user.getPhotoUrl();;
                    if (TextUtils.isEmpty(UserName)) {
                        UserName = user.getEmail();
                    }

                    if(!TextUtils.isEmpty(UserName))
                        userInfoJsonObj.put("UserName", UserName);
                    if(!TextUtils.isEmpty(UserId))
                        userInfoJsonObj.put("UserId", user.getUid());
                    if(UserPhoto != null)
                        userInfoJsonObj.put("UserPhoto", UserPhoto.toString());
                    userInfoJsonObj.put("LoginResult", "Success");
                    AnalyticsControl.setUserId(activity,user.getUid());
                } else {
                    userInfoJsonObj.put("LoginResult", "Failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            unityJsonString[0] = userInfoJsonObj.toString();
            SDKManager.getInstance().send2Unity("OnLoginResultMessage", unityJsonString[0]);
            if (user != null) {
                LogCenter.eTest("UserId: "+user.getUid());
                LogCenter.eTest("ProviderId: "+user.getProviderId());
            }
        });
    }

    /**
     * Reads the user's document and sends OnGetStoreData as {fireKey, fireFlag, fireData}. A
     * failed read gives "Failed" with no fireData; a missing document gives "Success" with an
     * empty map. An empty key returns the whole document, and a given key returns only that field.
     * When there is no user, nothing is sent.
     */
    public void getFirebaseDocData(String collectionPath, String key)
    {
        LogCenter.eTest("get FireBase Doc Data key: " + key);
        final String[] ret = {""};
        String firebaseUserId = getFirebaseUserUid();
        if (firebaseUserId == null) {
            LogCenter.e("getFirebaseDocData failed: UserId is empty");
            return;
        }
        LogCenter.e("getFirebaseDocData UserId: " + firebaseUserId);
        getDocumentInfo(collectionPath, firebaseUserId, snapshot -> {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("fireKey", key);
            if (snapshot != null) {
                retMap.put("fireFlag", "Success");
                if (snapshot.exists()) {
                    if (key == null || key.isEmpty()) {
                        Map<String, Object> map = snapshot.getData();
                        if (map != null){
                            // The update methods write "time" as a server timestamp, so it reads
                            // back as a Timestamp. It becomes whole seconds as text: 12345 seconds
                            // and 678 nanos give "12345".
                            Timestamp timestamp = (Timestamp) map.get("time");
                            if (timestamp != null) {
                                String timesec = String.format("%s", timestamp.getSeconds());
                                if (map.containsKey("time")) {
                                    map.put("time", timesec);
                                }
                            }
                            retMap.put("fireData", map);
                        }
                    } else {
                        // When the field is absent, fireFlag stays "Success" but fireData is left
                        // out.
                        Object value = snapshot.get(key);
                        if (value != null) {
                            retMap.put("fireData", value);
                            retMap.put("fireFlag", "Success");
                        }
                    }
                } else {
                    retMap.put("fireData", new HashMap<>());
                }
            } else {
                retMap.put("fireFlag", "Failed");
            }
            ret[0] = JSON.toJSONString(retMap);
            SDKManager.getInstance().send2Unity("OnGetStoreData", ret[0]);
            if (LogCenter.isShow) {
                LogCenter.eTest("receive firebase data: " + ret[0]);
            }
        });
    }

    /**
     * oriJson looks like {"data": ..., "valueIsJsonStr": bool}. The document's key field is
     * written with a server "time" through setData, and "true" or "false" is sent to
     * OnUpdateOrAddData. With the flag set, string data that parses to an object is stored as a
     * map; when parsing or the String cast throws, the raw value is stored instead. For example,
     * data 5 with the flag fails the cast and is stored as 5.
     */
    public void updateOrAddDocData(Activity activity,
                                   String collectionPath,
                                   String key,
                                   String oriJson) {
        LogCenter.eTest(String.format("updateOrAddDocData: %s %s %s", collectionPath, key, oriJson));
        FirebaseUser firebaseUser = getFirebaseUser();
        if (firebaseUser != null) {
            String firebaseUserId = getFirebaseUserUid();
            if (firebaseUserId == null) {
                LogCenter.e("updateOrAddData failed: firebaseUserId is empty");
                return;
            }
            JSONObject oriJsonObj = JSON.parseObject(oriJson);
            if (oriJsonObj == null) {
                LogCenter.eTest("updateOrAddDocData: oriJsonObj is null");
                return;
            }
            Object data = oriJsonObj.get("data");
            boolean isJson = oriJsonObj.getBoolean("valueIsJsonStr");
            if (data != null) {
                Map<String, Object> firebaseData = new HashMap<String, Object>();
                // Every write refreshes "time", which getFirebaseDocData converts to seconds.
                firebaseData.put("time", FieldValue.serverTimestamp());
                OnUpdateDocListener resultListener = isSuccess -> {
                    String ret = isSuccess ? "true" : "false";
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", ret);
                    LogCenter.eTest("update " + key + ", result = " + ret);
                };
                if (isJson) {
                    try {
                        Map<String, Object> jsonObj = JSON.parseObject((String) data);
                        // When the parsed object is null or empty, the return below is reached
                        // with nothing written and no OnUpdateOrAddData sent.
                        if(jsonObj != null && jsonObj.size() > 0){
                            firebaseData.put(key, jsonObj);
                            setData(collectionPath, firebaseUserId, firebaseData, resultListener);
                        }
                        return;
                    } catch (Exception e) {
                        // not parsable as JSON: store the raw value instead
                    }
                }
                firebaseData.put(key, data);
                setData(collectionPath, firebaseUserId, firebaseData, resultListener);
            }else {
                LogCenter.eTest("update data maybe is empty.");
            }
        }
    }

    /**
     * keyArray is a JSON array of {key, value, valueIsJsonStr}. All items merge into one map with
     * "time" and go out as a single setData update, and the outcome goes to OnUpdateOrAddData.
     * When two items share a key, the later item wins.
     */
    public void batchUpdateOrAddDocData(String collectionPath,
                                        String keyArray,
                                        String uniqueID){
        LogCenter.eTest(String.format("batchUpdateOrAddDocData: %s %d %d", collectionPath,keyArray.length(),uniqueID.length()));
        FirebaseUser firebaseUser = getFirebaseUser();
        if (firebaseUser != null) {
            try {
                JSONArray array = JSON.parseArray(keyArray);
                if (array == null){
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", "false");
                    return;
                }
                Map<String, Object> firebaseData = new HashMap<String, Object>();
                firebaseData.put("time", FieldValue.serverTimestamp());
                for (Object item : array){
                    JSONObject object = (JSONObject) item;
                    if (object != null){
                        boolean isJson = object.getBoolean("valueIsJsonStr");
                        String key = object.getString("key");
                        String value = object.getString("value");
                        if(isJson)
                        {
                            // With the flag set, the value may parse to any JSON type (map, list,
                            // number, string) and is stored as that type.
                            Object obj = JSON.parse(value);
                            firebaseData.put(key, obj);
                        }else{
                            firebaseData.put(key, value);
                        }
                    }
                }
                if (firebaseData.size() <= 0){
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", "false");
                    LogCenter.eTest("update size = 0 false ");
                    return;
                }
                // The uid is read again here; the user checked above makes it non-null unless the
                // uid is empty.
                setData(collectionPath, getFirebaseUserUid(), firebaseData, isSuccess -> {
                    String ret = isSuccess ? "true" : "false";
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", ret);
                    LogCenter.eTest(String.format("update result=%s count=%d %s", ret,firebaseData.size(), JSON.toJSONString(firebaseData)));
                });

            }catch (Exception e){
                SDKManager.getInstance().send2Unity("OnUpdateOrAddData", "false");
            }

        }
    }

    /**
     * Listens to the signed-in user's document in collectionPath; each change (and its state when
     * added) goes to the Unity method of that same name, the document's fields as JSON.
     */
    public void addFireDataListener(String collectionPath) {
        // Both a missing user and a path that is already watched are refused, so each collection
        // path has at most one data listener.
        String firebaseUserId = getFirebaseUserUid();
        if (firebaseUserId == null || mDataListenerMap.containsKey(collectionPath)) {
            LogCenter.e("addFireDataListener failed: UserId is empty or already listening");
            return;
        }
        OnRecieveDataChangeListener listener = data -> SDKManager.getInstance().send2Unity(collectionPath, JSON.toJSONString(data));
        // The snapshot listener fires once with the current state, then on each change. Errors
        // arrive with a null snapshot and, like a missing document, send nothing.
        mDataListenerMap.put(collectionPath, mFirebaseFirestore.collection(collectionPath).document(firebaseUserId)
                .addSnapshotListener((snapshot, e) -> {
                    if (snapshot != null && snapshot.exists()) {
                        listener.onRecieveDataChange(snapshot.getData());
                    }
                }));
    }

    /**
     * Listens to the field key of the signed-in user's document in collectionPath; each new value
     * goes to the Unity method named collectionPath as {"fireKey": key, "fireData": value}.
     */
    public void addTargetKeyListener(String collectionPath, String key) {
        // Repeated calls for the same path and key are not merged. Each call adds another list
        // entry and another registration, and each of them sends its own message.
        String firebaseUserId = getFirebaseUserUid();
        if (firebaseUserId == null) {
            LogCenter.e("addTargetKeyListener failed: UserId is empty");
            return;
        }
        FirestoreTargetKeyDefine targetKey = new FirestoreTargetKeyDefine(collectionPath, firebaseUserId, key, (target, data) -> {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("fireKey", target.Key);
            retMap.put("fireData", data);
            SDKManager.getInstance().send2Unity(target.CollectionName, JSON.toJSONString(retMap));
        });
        // Holds the last value sent, so only changes to this field are forwarded. For example, if
        // the field goes 3, then 3 again after another field changes, then 4, only 3 and 4 are
        // sent. A deleted field sends nothing and leaves 3 recorded, so restoring 3 is not resent.
        final Object[] last = {null};
        mTargetKeyUpdateListenerList.add(targetKey);
        mTargetKeyRegistrationMap.put(targetKey, mFirebaseFirestore.collection(collectionPath).document(firebaseUserId)
                .addSnapshotListener((snapshot, e) -> {
                    Object value = snapshot != null ? snapshot.get(key) : null;
                    // Maps and lists read from Firestore compare by content through equals, so an
                    // unchanged nested value is not resent.
                    if (value != null && !value.equals(last[0])) {
                        last[0] = value;
                        targetKey.Listener.onRecieveTargetKeyChange(targetKey, value);
                    }
                }));
    }

    /**
     * Detaches and forgets the registration for that path; an unknown path does nothing.
     */
    public void removeFireDataListener(String path) {
        ListenerRegistration registration = mDataListenerMap.remove(path);
        if (registration != null) {
            registration.remove();
        }
    }

    /**
     * Removes every entry matching path and key, including duplicates from repeated adds, and
     * detaches the registration of each.
     */
    public void removeTargetKeyListener(String path, String key) {
        Iterator<Object> it = mTargetKeyUpdateListenerList.iterator();
        while (it.hasNext()) {
            // The cast relies on addTargetKeyListener being the only code that adds to this list.
            FirestoreTargetKeyDefine targetKey = (FirestoreTargetKeyDefine) it.next();
            if (targetKey.CollectionName.equals(path) && targetKey.Key.equals(key)) {
                it.remove();
                mTargetKeyRegistrationMap.remove(targetKey).remove();
            }
        }
    }

    /**
     * Uploads the local file to Firebase Storage under fileName; the result goes to OnUploadFile
     * as {"fileName": fileName, "result": "Success"|"Failed"}.
     */
    public void uploadFile(String fullPathAndName, String fileName) {
        // Reports once per upload, in either outcome.
        OnUpLoadListener listener = result -> {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("fileName", fileName);
            retMap.put("result", result.toString());
            SDKManager.getInstance().send2Unity("OnUploadFile", JSON.toJSONString(retMap));
        };
        // The local path becomes a file URI. fileName is used as a path under the root of the
        // default Storage bucket.
        FirebaseStorage.getInstance().getReference().child(fileName).putFile(Uri.fromFile(new File(fullPathAndName)))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        listener.onUpLoadListener(OnUpLoadListener.UpLoadResult.Success);
                    } else {
                        LogCenter.eTest("uploadFile failed: " + task.getException());
                        listener.onUpLoadListener(OnUpLoadListener.UpLoadResult.Failed);
                    }
                });
    }

    /**
     * 取得collection中documentId文档下子collection的所有文档。
     * @param collectionPath collection路径
     * @param documentId 文档id（用户id）
     * @param subCollectionPath 子collection路径
     * @param listener 查询结果回调，失败时为null
     */
    public void getSubCollectionDocuments(@NonNull String collectionPath, @NonNull String documentId, @NonNull String subCollectionPath, @NonNull OnGetQuerySnapshotListener listener) {
        if (mFirebaseFirestore != null) {
            // Reads the whole sub-collection with no limit; with no Firestore instance, no
            // callback happens.
            mFirebaseFirestore.collection(collectionPath).document(documentId).collection(subCollectionPath).get().addOnCompleteListener(
                    task -> {
                        if (task.isSuccessful()) {
                            QuerySnapshot querySnapshot = task.getResult();
                            listener.getQuerySnapshotListener(querySnapshot);
                        } else {
                            listener.getQuerySnapshotListener(null);
                            LogCenter.eTest("Error getting documents: " + task.getException());
                        }
                    }
            );
        }
    }

    /**
     * 依照collection和登陆用户的uid，取得子collection（fields）的数据并发送给Unity
     * @param collectionPath collection路径
     * @param fields 子collection路径
     */
    public void getFirebaseSubCollectionData(String collectionPath, String fields)
    {
        LogCenter.eTest("getFirebaseSubCollectionData: " + fields);
        final String[] ret = {""};
        // When there is no user, nothing is sent to Unity.
        String firebaseUserId = getFirebaseUserUid();
        if (firebaseUserId == null) {
            LogCenter.e("getFirebaseSubCollectionData failed: UserId is empty");
            return;
        }
        // fireData maps each document id to its fields. Documents "a" and "b" give {"a": {...},
        // "b": {...}}, and an empty sub-collection gives "Success" with {}.
        getSubCollectionDocuments(collectionPath, getFirebaseUserUid(), fields, snapshot -> {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("fireKey", fields);
            if (snapshot != null) {
                retMap.put("fireFlag", "Success");
                Map<String, Object> dataMap = new HashMap<>();
                for (QueryDocumentSnapshot snap: snapshot) {
                    dataMap.put(snap.getId(),snap.getData());
                }
                retMap.put("fireData", dataMap);
                LogCenter.eTest("receive picList data count: " + dataMap.size());
            } else {
                retMap.put("fireFlag", "Failed");
            }
            ret[0] = JSON.toJSONString(retMap);
            SDKManager.getInstance().send2Unity("OnGetStorePicListData", ret[0]);
            if (LogCenter.isShow) {
                LogCenter.eTest("receive picList data: " + ret[0]);
            }
        });
    }

    /**
     * 批量写入collection中uid文档下子collection的文档，data的key为文档id
     * @param collectionPath collection路径
     * @param uid 用户id
     * @param subCollectionPath 子collection路径
     * @param data 文档id到文档内容的映射
     * @param listener 写入结果回调
     */
    public void batchSetSubCollectionData(@NonNull String collectionPath, @NonNull String uid, @NonNull String subCollectionPath, @NonNull Map<String, Object> data, @NonNull OnUpdateDocListener listener) {
        // Each value must be a map, because the cast throws otherwise. Null values are skipped,
        // and set() replaces each target document entirely.
        CollectionReference mCollectionReference = mFirebaseFirestore.collection(collectionPath).document(uid).collection(subCollectionPath);
        // A batch commits atomically, so either every document is written or none is. Firestore
        // limits one batch to 500 writes, which batchUpdateSubCollectionData keeps to.
        WriteBatch batch = mFirebaseFirestore.batch();
        Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Map<String,Object> value =(Map<String,Object>)entry.getValue();
            if (value != null) {
                batch.set(mCollectionReference.document(key), value);
            }
        }
        batch.commit().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onUpdateDoc(true);
            } else {
                listener.onUpdateDoc(false);
                LogCenter.eTest(task.getException().getMessage());
            }
        });
    }

    /**
     * 批量存储子collection记录，最多500条
     * @param key 回传给Unity的标识
     * @param collectionPath collection路径
     * @param fields 子collection路径
     * @param jsonArrayStr 记录数组（每项含key和value）
     */
    public void batchUpdateSubCollectionData(String key, String collectionPath, String fields, String jsonArrayStr)
    {
        // Replies to OnBatchSetSubCollectionData as {"key": key, "result": "true"|"false"}; when
        // there is no signed-in user, it returns with no reply.
        LogCenter.eTest(String.format("batchUpdateSubCollectionData %s", fields));
        final int MaxPath = 500;
        FirebaseUser firebaseUser = getFirebaseUser();
        if (firebaseUser == null)return;
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("key", key);

        try{
            JSONArray array = JSON.parseArray(jsonArrayStr);
            if (array == null){
                retMap.put("result", "false");
                SDKManager.getInstance().send2Unity("OnBatchSetSubCollectionData", JSON.toJSONString(retMap));
                return;
            }
            Map<String, Object> firebaseData = new HashMap<String, Object>();
            // index counts every item, null ones included, from 1. With 620 items, the first 500
            // are taken and the loop stops at the 501st, dropping 120.
            int index = 1;
            for (Object item : array){

                if(index > MaxPath)
                {
                    LogCenter.eTest(String.format("data count=%d > %d drop some",array.size(),MaxPath));
                    break;
                }
                JSONObject object = (JSONObject) item;
                if (object != null){
                    // Each value is JSON text. It must parse to an object, or the map cast in
                    // batchSetSubCollectionData throws and the catch below replies "false". A
                    // repeated key keeps its last value.
                    Object obj = JSON.parse(object.getString("value"));
                    firebaseData.put(object.getString("key"), obj);
                }
                ++index;
            }
            if (firebaseData.size() > 0) {
                batchSetSubCollectionData(collectionPath, getFirebaseUserUid(), fields, firebaseData, isSuccess -> {
                    String ret = isSuccess ? "true" : "false";
                    retMap.put("result", ret);
                    SDKManager.getInstance().send2Unity("OnBatchSetSubCollectionData", JSON.toJSONString(retMap));
                    LogCenter.eTest(String.format("update key=%s result=%s count=%d",key, ret,firebaseData.size()));
                    if (LogCenter.isShow) {
                        LogCenter.eTest(JSON.toJSONString(firebaseData));
                    }
                });
            }
            else{
                retMap.put("result", "false");
                SDKManager.getInstance().send2Unity("OnBatchSetSubCollectionData", JSON.toJSONString(retMap));
                LogCenter.eTest("batchUpdateSubCollectionData update size = 0");
            }

        }catch (Exception e){
            retMap.put("result", "false");
            SDKManager.getInstance().send2Unity("OnBatchSetSubCollectionData", JSON.toJSONString(retMap));
        }
    }

    /**
     * 删除collection中登陆用户文档（用户id）里字段名为key的字段
     * @param collectionPath collection路径
     * @param key 要删除的字段名
     */
    public void deleteDocKey(String collectionPath, String key)
    {
        // The field is removed with FieldValue.delete through update(). update() fails on a
        // missing document, so that case replies "false" as well. When Firestore is present,
        // exactly one OnDelStoreDataKey reply is sent.
        LogCenter.eTest(String.format("deleteDocKey: %s %s", collectionPath, key));
        if (mFirebaseFirestore != null) {
            String firebaseUserId = getFirebaseUserUid();
            if (firebaseUserId == null) {
                LogCenter.e("deleteDocKey failed: UserId is empty");
                SDKManager.getInstance().send2Unity("OnDelStoreDataKey", "false");
                return;
            }
            DocumentReference documentReference = mFirebaseFirestore.collection(collectionPath).document(firebaseUserId);
            Map<String, Object> data = new HashMap<>();
            data.put(key, FieldValue.delete());
            documentReference.update(data).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    LogCenter.eTest(String.format("deleteDocKey %s sucess.", key));
                    SDKManager.getInstance().send2Unity("OnDelStoreDataKey", "true");
                } else {
                    LogCenter.eTest(String.format("deleteDocKey %s failed: %s ", key, task.getException().getMessage()));
                    SDKManager.getInstance().send2Unity("OnDelStoreDataKey", "false");
                }
            });
        }

    }
}
