package com.galvano.platform.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the Unity plug-ins: the game's Activity, as Unity holds it.
 */
public class UnityCommon {
    protected static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
