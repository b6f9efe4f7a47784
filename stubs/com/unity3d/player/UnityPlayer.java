package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's classes.jar, which is no Maven artifact).
 * Only what the plug-ins call: the game's current Activity, and the message channel to the game's objects,
 * which here prints each message on one line.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
