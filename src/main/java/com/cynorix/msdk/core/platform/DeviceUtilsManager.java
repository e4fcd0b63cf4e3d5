/*
 * Calls a getter on the ShareDeviceUtils singleton by reflection, using the key as the method
 * name, and returns its result as a string or "" on any failure. The instance is looked up once
 * and kept in a static field, and Init starts the same singleton's setup directly.
 */
package com.cynorix.msdk.core.platform;

import java.lang.reflect.Method;

public class DeviceUtilsManager {

    /**
     * Holds the instance from the first successful lookup, so later calls skip the getInstance
     * reflection.
     */
    private static Object ShareDeviceUtilsObj = null;

    public static String GetValue(String aKey) // 辅助性函数，可直接调用不需要关注反射
    {
        String tResult = "";
        try {
            Class<?> clazz = Class.forName("com.cynorix.msdk.core.platform.ShareDeviceUtils");

            if (ShareDeviceUtilsObj == null) {
                Method singletonObt = clazz.getDeclaredMethod("getInstance");
                if (singletonObt != null) {
                    // getInstance is static, so the receiver passed to invoke is ignored.
                    ShareDeviceUtilsObj = singletonObt.invoke(clazz);
                }
                if (ShareDeviceUtilsObj == null) {
                    ShareDeviceUtilsObj = clazz.newInstance();
                }
            }

            if (ShareDeviceUtilsObj != null) {
                // The key must exactly match the name of a no-argument method declared on
                // ShareDeviceUtils, for example "GetOsVersion". An unknown name throws
                // NoSuchMethodException, which the catch below logs, and the call then returns "".
                Method method = clazz.getDeclaredMethod(aKey);
                if (method != null) {
                    Object singresult = method.invoke(ShareDeviceUtilsObj);
                    if (singresult != null) {
                        tResult = singresult.toString();
                    }

                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return tResult == null ? "" : tResult;
    }

    public static void Init() {
        ShareDeviceUtils.getInstance().init();

    }
}
