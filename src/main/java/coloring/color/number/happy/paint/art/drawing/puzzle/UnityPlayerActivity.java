/*
 * Extends the engine's player activity so that SDKManager follows the same lifecycle as the
 * activity. onCreate hands over the player and this activity. Each later callback lets the
 * superclass run first and then passes the call on, except onDestroy, which tells the bridge
 * before the superclass tears down. Activity results also go to CGSdk, whose modules get their
 * other lifecycle calls from the callbacks CGSdk.initialize registers, not from here.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.caltanix.sdk.CGSdk;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * The launcher activity: the engine's player activity that hands itself and its player to the
 * bridge and forwards every lifecycle call and result to it.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUnityPlayer comes after super.onCreate so the bridge gets the player that the
        // superclass set up in its onCreate.
        super.onCreate(savedInstanceState);
        SDKManager.getInstance().initUnityPlayer(mUnityPlayer);
        // The lambda only logs the bridge's start result; nothing here waits on it.
        SDKManager.getInstance().onCreate(this, result -> LogCenter.eTest("bridge start: " + result));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The bridge is torn down before super.onDestroy, so it still runs while the player and
        // the activity are alive.
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKManager.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SDKManager.getInstance().onTrimMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // The same result goes to both SDKManager and CGSdk, which hands it to each of its
        // registered modules.
        CGSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
