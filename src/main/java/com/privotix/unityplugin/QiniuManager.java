/*
 * Holds one shared ShareQiniu behind static entry points and forwards calls to it. Init must run
 * first: it creates the instance from the activity and applies the developer info, and later Init
 * calls only log. RegisterCallback, SetCancelled and Upload each return early while the instance
 * is null, and otherwise delegate to it. Every entry point catches any Throwable and logs it only
 * when Utile.isDebug() is true, so no failure reaches the caller.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import java.util.HashMap;

public class QiniuManager {
    static final String TAG = "QiniuManager";
    /**
     * Shared by all four methods and set only in Init; it stays null if the ShareQiniu constructor
     * throws.
     */
    private static ShareQiniu instance = null;

    //Init
    public static void Init(Activity activity, HashMap<String, String> developInfo) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "Init");
            }

            if (instance == null) {
                instance = new ShareQiniu(activity);
                // The instance is assigned before this call, so if configDeveloperInfo throws,
                // later Init calls take the else branch and do not apply the info again.
                instance.configDeveloperInfo(developInfo);
            } else {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "Init, Twice");
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "Init, Exception: " + e.toString());
            }
        }
    }

    public static void RegisterCallback(String gameObjectName, HashMap<String, String> gameMethodName) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "RegisterCallback, gameObjectName: " + gameObjectName);
            }

            if (instance == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "RegisterCallback, Need Init ShareQiniu First");
                }
                // The caller gets no return value or exception, so a skipped registration shows
                // only in the debug log.
                return;
            }

            instance.registerCallback(gameObjectName, gameMethodName);
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "RegisterCallback, Exception: " + e.toString());
            }
        }
    }

    public static void SetCancelled(boolean flag){
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "SetCancelled: " + flag);
            }

            if (instance == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "SetCancelled, Need Init ShareQiniu First");
                }
                return;
            }

            instance.setCancelled(flag);
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "SetCancelled, Exception: " + e.toString());
            }
        }
    }
    public static void Upload(HashMap<String, String> uploadTask){
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "Upload");
            }

            if (instance == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "Upload, Need Init ShareQiniu First");
                }
                return;
            }

            instance.upload(uploadTask);
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "Upload, Exception: " + e.toString());
            }
        }
    }

}
