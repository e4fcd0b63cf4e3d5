/*
 * Static wrapper around ELvaChatServiceSdk: most methods forward their arguments unchanged,
 * turning integer server ids into decimal strings, and each show method that takes custom data
 * first reshapes that map with createConfigFromCustomData. The two init overloads register an
 * initialization callback before starting the SDK. When it fires, the callback reaches Unity's
 * UnitySendMessage by reflection and sends "OnInitSuccess" to the object named at init. The
 * activity and that object name are kept in static fields shared by all callers, and the callback
 * reads them only when it runs, so a later init call redirects an earlier callback.
 */
package com.weltara.sdk.customerservice.elva;

import android.app.Activity;
import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ElvaServiceHelper {

    private static String GameObjectName;
    private static Activity m_activity;

    /**
     * Builds the SDK config from a flat string map. Every entry except "custom-tag-game" is copied
     * to the top level, that entry's comma-separated value is split into a list stored back into
     * the source map as "elva-tags", and the whole source map is nested under
     * "elva-custom-metadata". For example, {"custom-tag-game":"vip,pay","level":"3"} gives
     * {"level":"3","elva-custom-metadata":{"custom-tag-game":"vip,pay","level":"3","elva-tags":["vip","pay"]}}.
     */
    private static HashMap createConfigFromCustomData(HashMap sourceMap) {
        HashMap rtnMap = new HashMap();
        try {
            ArrayList<String> gameTagList = new ArrayList<>();
            Iterator iterator = sourceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // A key or value that is not a String throws ClassCastException here; the catch
                // keeps the entries copied so far and skips adding "elva-tags".
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (key.equals("custom-tag-game")) {
                    String[] array = value.split(",");
                    for (int i = 0; i < array.length; i++) {
                        gameTagList.add(array[i]);
                    }
                } else {
                    rtnMap.put(key, value);
                }
            }

            // This writes into the caller's own map rather than a copy, so the map passed in gains
            // the "elva-tags" key.
            sourceMap.put("elva-tags", gameTagList);
        } catch (Throwable e) {

        }

        // Runs even after a caught failure; with a null source map the loop throws at once and
        // this metadata entry is null.
        rtnMap.put("elva-custom-metadata", sourceMap);

        return rtnMap;
    }

    public static void init(Activity activity, String appSecret, String domain, String appId, String messageObjectName) {
        m_activity = activity;
        GameObjectName = messageObjectName;

        // The callback is registered before init so that it is already in place when
        // initialization completes.
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {

            @Override
            public void onInitialized() {
                // Posted through the activity saved above, so the Unity message is sent on that
                // activity's UI thread.
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                            // For a static method, invoke ignores its receiver argument, so
                            // passing the Class object works. If the Unity player class is absent,
                            // as outside a Unity build, the lookup throws and the error is only
                            // logged.
                            Method unitySendMessage = unityPlayer.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
                            unitySendMessage.invoke(unityPlayer, GameObjectName, "OnInitSuccess", "");

                        } catch (Throwable e) {
                            Log.d("Elva", e.toString());
                        }
                    }
                });
            }
        });
        ELvaChatServiceSdk.init(m_activity, appSecret, domain, appId);
    }

    /**
     * Same flow without an activity: m_activity is left unchanged, and the callback sends the
     * message directly on whichever thread the SDK calls it from.
     */
    public static void init(String app_secret, String domain, String appid, String msgMgrName) {
        GameObjectName = msgMgrName;
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {

            @Override
            public void onInitialized() {
                try {
                    Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                    Method unitySendMessage = unityPlayer.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
                    unitySendMessage.invoke(unityPlayer, GameObjectName, "OnInitSuccess", "");

                } catch (Throwable e) {
                    Log.d("Elva", e.toString());
                }
            }
        });
        ELvaChatServiceSdk.init(app_secret, domain, appid);
    }

    public static void registerDeviceToken(String token, boolean forDebug) {
        ELvaChatServiceSdk.registerDeviceToken(token, forDebug);
    }

    public static void setAppId(String appId) {
        ELvaChatServiceSdk.setAppId(appId);
    }

    public static void setEvaluateStar(int star) {
        ELvaChatServiceSdk.setEvaluateStar(star);
    }

    public static void setHostActivity(Activity activity) {
        ELvaChatServiceSdk.setHostActivity(activity);
    }

    public static void setName(String name) {
        ELvaChatServiceSdk.setName(name);
    }

    public static void setSDKLanguage(String language) {
        ELvaChatServiceSdk.setSDKLanguage(language);
    }

    public static void setServerId(int serverId) {
        // The SDK takes server ids as strings in ASCII digits, whatever the locale, e.g. 42
        // becomes "42" and -1 becomes "-1".
        ELvaChatServiceSdk.setServerId(String.valueOf(serverId));
    }

    public static void setUserId(String userId) {
        ELvaChatServiceSdk.setUserId(userId);
    }

    public static void setUserName(String userName) {
        ELvaChatServiceSdk.setUserName(userName);
    }

    public static void showConversation(String uid, int serverId) {
        // Same decimal conversion as setServerId.
        ELvaChatServiceSdk.showConversation(uid, String.valueOf(serverId));
    }

    public static void showConversation(String uid, int serverId, HashMap customData) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showConversation(uid, String.valueOf(serverId), config);
    }

    public static void showElvaChatServiceFrom2dx(String npcName, String userName, String uid, String parseId, int serverId, String showConversationFlag) {
        ELvaChatServiceSdk.showElvaChatService(npcName, userName, uid, parseId, String.valueOf(serverId), showConversationFlag);
    }

    public static void showElvaChatServiceFrom2dx(String npcName, String userName, String uid, String parseId, int serverId, String showConversationFlag, HashMap customData) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showElvaChatService(npcName, userName, uid, parseId, String.valueOf(serverId), showConversationFlag, config);
    }

    public static void showElvaChatServiceOPFrom2dx(String npcName, String userName, String uid, String parseId, int serverId, String showConversationFlag, HashMap<String, Object> customData) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showOPList(npcName, userName, uid, parseId, String.valueOf(serverId), showConversationFlag, config);
    }

    /**
     * Both OP list overloads call showOPList rather than showElvaChatService; this form also
     * passes the index of the tab to open first.
     */
    public static void showElvaChatServiceOPFrom2dx(String npcName, String userName, String uid, String parseId, int serverId, String showConversationFlag, HashMap<String, Object> customData, int defaultTabIndex) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showOPList(npcName, userName, uid, parseId, String.valueOf(serverId), showConversationFlag, config, defaultTabIndex);
    }

    public static void showFAQ(String articleId) {
        ELvaChatServiceSdk.showSingleFAQ(articleId);
    }

    public static void showFAQ(String articleId, HashMap customData) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showSingleFAQ(articleId, config);
    }

    public static void showFAQList() {
        ELvaChatServiceSdk.showFAQList();
    }

    public static void showFAQList(HashMap customData) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showFAQList(config);
    }

    public static void showFAQSection(String sectionId) {
        ELvaChatServiceSdk.showFAQSection(sectionId);
    }

    public static void showFAQSection(String sectionId, HashMap customData) {
        HashMap config = createConfigFromCustomData(customData);
        ELvaChatServiceSdk.showFAQSection(sectionId, config);
    }

    public static void useDevice() {
        ELvaChatServiceSdk.setUseDevice();
    }

}
