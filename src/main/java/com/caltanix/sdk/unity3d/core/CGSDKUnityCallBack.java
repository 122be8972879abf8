package com.caltanix.sdk.unity3d.core;

/**
 * Implemented by the game's C# side and handed to the wrappers' setDelegate; every answer comes
 * back as one JSON string.
 */
public interface CGSDKUnityCallBack {
    void onCommonResult(String result);
}
