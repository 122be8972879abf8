package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Unity engine's player view (the engine itself is not rebuilt here).
 * UnitySendMessage keeps every message the Java side sends to the game and prints it.
 */
public class UnityPlayer extends FrameLayout {
    /** Each message sent to Unity, in order: {gameObject, method, argument}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, arg});
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + arg + ")");
    }
}
