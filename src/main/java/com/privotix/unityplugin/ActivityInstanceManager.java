package com.privotix.unityplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ActivityInstanceManager {

    /**
     * The activity the engine runs in.
     */
    public static Activity GetCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
