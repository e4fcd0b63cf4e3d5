package com.weltara.sdk;

import android.util.Log;

/**
 * Error reports of the plug-in. No report server is named anywhere, so each message goes to the
 * Android log under this class's tag.
 */
public class SDKReportClient {
    private static final String TAG = "SDKReportClient";

    public static void SendError(String message){
        Log.e(TAG, String.valueOf(message));
    }
}
