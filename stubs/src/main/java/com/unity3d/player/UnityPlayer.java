package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer, which the engine itself provides on a device.
 * Only the member the plug-in reads: the activity the engine runs in, set by the host.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
