package com.privotix.unityplugin;

import android.app.Activity;

import java.io.File;

public class DeviceEnvironment {

    /**
     * Unity's persistent data path: the current activity's external files dir, else its files
     * dir when no external storage is mounted.
     */
    public static String GetPersistentAssetsDataPath() {
        Activity activity = ActivityInstanceManager.GetCurrentActivity();
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
