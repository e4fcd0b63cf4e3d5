/*
 * Writes a debug message to the Android log under the given tag.
 */
package com.cynorix.msdk.core.util;

import android.util.Log;

public class BaseUtil {

    public static void MSDKLogD(String tag, String message) {
        Log.d(tag, message);
    }
}
