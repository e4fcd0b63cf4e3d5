/*
 * Adapts the generic customer-service calls to the Elva chat SDK through ElvaServiceHelper. init
 * reads three credential strings from a parameter map and starts the SDK. show reads a "Show" mode
 * and optional JSON custom data, then opens the matching screen. Both methods take an activity and
 * a string-keyed map, catch any Throwable, and log only when isDebug() is true.
 */
package com.weltara.sdk.customerservice.elva;

import android.app.Activity;
import android.util.Log;

import com.weltara.sdk.customerservice.base.CustomerServiceBase;
import com.weltara.sdk.tools.JsonUtil;
import com.weltara.sdk.tools.MapUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class Elva extends CustomerServiceBase {

    private final String TAG = "Elva";

    private static Elva mInstance = null;

    private Elva() {

    }

    /**
     * The unlocked null test skips the lock once the instance exists; the second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static Elva getInstance() {
        if (mInstance == null) {
            synchronized (Elva.class) {
                if (mInstance == null) {
                    mInstance = new Elva();
                }
            }
        }
        return mInstance;
    }

    public boolean init(Activity activity, HashMap<String, Object> parameters) {
        boolean result = false;
        if (parameters == null) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return result;
        }

        try {
            // A missing key makes get return null and toString throw; the catch below logs it, and
            // the SDK is then never initialised.
            String appSecret = parameters.get("app_secret").toString();
            String domain = parameters.get("domain").toString();
            String appId = parameters.get("appid_android").toString();
            String messageObjectName = "";
            ElvaServiceHelper.init(activity, appSecret, domain, appId, messageObjectName);
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
        return result;
    }

    public String getSDKVersion() {
        return "";
    }

    public boolean show(Activity activity, HashMap<String, Object> parameters) {
        boolean result = false;
        if (parameters == null) {
            if (isDebug()) {
                Log.e(TAG, "show, parameters is null");
            }
            return result;
        }

        try {
            // A missing "Show" key throws here and the outer catch returns false. The value is
            // matched exactly and case-sensitively against the three modes below, and any other
            // value also returns false.
            String showType = parameters.get("Show").toString();

            // Stays null when "CustomData" is absent or is not valid JSON; the inner catch keeps
            // that from aborting the screen, and the helper still receives the null map.
            HashMap customData = null;
            try {
                String customDataJson = parameters.get("CustomData").toString();
                JSONObject json = new JSONObject(customDataJson);
                customData = JsonUtil.jsonToHashMap(json);
            } catch (Throwable e) {
                if (isDebug()) {
                    Log.w(TAG, "show, CustomData, Throwable: " + e.toString());
                }
            }

            if (showType.contentEquals("FAQList")) {
                ElvaServiceHelper.showFAQList(customData);
                result = true;
            } else if (showType.contentEquals("Conversation")) {
                ElvaServiceHelper.showConversation(MapUtil.getStringValue(parameters, "uid"),
                        MapUtil.getIntValue(parameters, "serverId"),
                        customData);
                result = true;
            } else if (showType.contentEquals("OPList")) {
                // Uses the overload that also takes defaultTabIndex, so the OP list opens on the
                // tab the caller names.
                ElvaServiceHelper.showElvaChatServiceOPFrom2dx(
                        MapUtil.getStringValue(parameters, "npcName"),
                        MapUtil.getStringValue(parameters, "userName"),
                        MapUtil.getStringValue(parameters, "uid"),
                        MapUtil.getStringValue(parameters, "parseId"),
                        MapUtil.getIntValue(parameters, "serverId"),
                        MapUtil.getStringValue(parameters, "showConversationFlag"),
                        customData,
                        MapUtil.getIntValue(parameters, "defaultTabIndex"));
                result = true;
            }
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "show, Throwable: " + e.toString());
            }
        }
        return result;
    }

}
