/*
 * Holds the SDK's device and app identifiers in a singleton, with one getter per value, named so
 * that DeviceUtilsManager can call them by reflection. Most getters pass straight through to
 * helper utilities. The advertising ID, app set ID, Firebase instance ID, country, epoch, did and
 * install referrer are kept in fields that setters or asynchronous reads fill, and their getters
 * return "" until then. init starts the Firebase, advertising ID and app set ID reads and pushes
 * the Google IDs to native code. The install event goes out once per install, only after
 * initInstallReferrer has stored a referrer.
 */
package com.cynorix.msdk.core.platform;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.config.ABTestConfig;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.ClientExt;
import com.cynorix.msdk.core.config.SPHelp;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.AndroidIdUtil;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.util.DeviceSystemUtil;
import com.cynorix.msdk.core.util.FirebaseUtil;
import com.cynorix.msdk.core.util.GoogleAdIdUtil;
import com.cynorix.msdk.core.util.GoogleAsidReadCallback;
import com.cynorix.msdk.core.util.GoogleAsidUtil;
import com.cynorix.msdk.core.util.InstallReferrerInfoCallback;
import com.cynorix.msdk.core.util.InstallReferrerUtil;
import com.cynorix.msdk.core.util.PackageInfoUtil;
import com.cynorix.msdk.core.util.SystemMemoryUtil;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 所有的获取调用都是用了ShareDeviceUtils的单例。
 * DeviceUtilsManager类，反射调用该类，实现真实逻辑调用
 */
public class ShareDeviceUtils {
    private static final String TAG = "ShareDeviceUtils";

    /**
     * Filled from SingletonHolder on the first getInstance call, so every caller gets the same
     * object.
     */
    private static volatile ShareDeviceUtils mInstance = null;

    private String mGoogleAdid;

    private String mGoogleAsid;

    private String mFirebaseAppInstanceID;

    private String mUserCreateCountry;

    private String mCurrentDidEpoch = "";

    /**
     * Cache for GetDid. An empty value means "not loaded yet", so the next GetDid call reads
     * storage again.
     */
    private String mCurrentDid = "";

    /**
     * Stays null until the referrer callback runs, and sendInstallEvent does nothing while it is
     * null. On a failed read it becomes "{}".
     */
    private String mInstallReferrer;

    private ShareDeviceUtils() {}

    /**
     * Thread-safe singleton mode
     */
    private static class SingletonHolder {
        /**
         * The JVM initialises this holder class only once, on first use, so only one instance is
         * built, even under concurrent first calls.
         */
        private static final ShareDeviceUtils INSTANCE = new ShareDeviceUtils();
    }

    public static ShareDeviceUtils getInstance() {
        if (mInstance == null) {
            mInstance = SingletonHolder.INSTANCE;
        }
        return mInstance;
    }

    /**
     * 初始化部分
     */
    public void init() {
        // sendInstallEvent sends nothing before the referrer is read; initInstallReferrer's
        // callback then sends the install event with the real referrer.
        FirebaseUtil.getFirebaseId();
        initGoogleAdid();
        initGoogleAsid();
        sendInstallEvent();
    }

    public void initGoogleAdid() {
        MSDKTrace.getInstance().startTrace("MSDKGetADID");

        // 非主线程时先同步读取一次
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.d(TAG, formatString("GoogleAdId being read in the background"));
            String instanceId = GoogleAdIdUtil.getPlayAdId();
            Log.d(TAG, formatString("GoogleAdId read " + instanceId));
            MSDKTrace.getInstance().endTrace("MSDKGetADID", true);
            mGoogleAdid = instanceId;
            nativeOnGoogleAdIdRead(instanceId);
        }

        // 获取google Ad id
        AsyncTask<Void, Void, String> gpAdIdTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String instanceId = GoogleAdIdUtil.getPlayAdId();
                Log.d(TAG, formatString("GoogleAdId read " + instanceId));
                return instanceId;
            }

            @Override
            protected void onPostExecute(String instanceId) {
                // onPostExecute runs on the main thread, so the field and the native call are
                // updated there.
                MSDKTrace.getInstance().endTrace("MSDKGetADID", true);
                mGoogleAdid = instanceId;
                nativeOnGoogleAdIdRead(instanceId);
            }
        };

        gpAdIdTask.execute();
    }

    public void initGoogleAsid() {
        MSDKTrace.getInstance().startTrace("MSDKGetASID");

        // 获取google asid
        GoogleAsidUtil.getPlayAsid(new GoogleAsidReadCallback() {
            @Override
            public void onGoogleAsidReadSuccess(String asId) {
                mGoogleAsid = asId;
                Log.w(TAG, " ASID = " + asId);
                nativeOnGoogleAsIdRead(asId);
                Log.w(TAG, " ASID Finished");
                MSDKTrace.getInstance().endTrace("MSDKGetASID", true);
            }

            @Override
            public void onGoogleAsidReadFailed(Exception e) {
                // 获取失败时传递空给native层
                nativeOnGoogleAsIdRead("");
                MSDKTrace.getInstance().endTrace("MSDKGetASID", false);
            }

            @Override
            public void onGoogleAsidReadCancel() {
                // 取消时传递空给native层
                nativeOnGoogleAsIdRead("");
                MSDKTrace.getInstance().endTrace("MSDKGetASID", false);
            }
        });
    }

    /**
     * Implemented in native code. Calling either method before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeOnGoogleAdIdRead(String adId);

    private static native void nativeOnGoogleAsIdRead(String asId);

    /**
     * 以Locale.US格式化字符串
     */
    public String formatString(String format, Object... args) {
        // Locale.US keeps numbers in ASCII digits whatever the device locale is.
        return String.format(Locale.US, format, args);
    }

    /**
     * Each getter's name is a key for DeviceUtilsManager.GetValue, so renaming one silently turns
     * lookups for the old name into "".
     */
    public String GetIMEI() {
        // 不采集IMEI
        return "";
    }

    public String GetMac() {
        // 不采集mac
        return "";
    }

    /**
     * GetBrand and GetManufacture both return the same manufacturer value.
     */
    public String GetBrand() {
        return DeviceSystemUtil.getDeviceManufacturer();
    }

    public String GetDeviceModel() {
        return DeviceSystemUtil.getSystemModel();
    }

    public String GetManufacture() {
        return DeviceSystemUtil.getDeviceManufacturer();
    }

    public String GetOs() {
        return "Android";
    }

    public String GetOsVersion() {
        return DeviceSystemUtil.getSystemVersion();
    }

    public String GetProxyStatus() {
        return DeviceSystemUtil.getNetworkProxyStatus();
    }

    public String GetNetworkType() {
        return DeviceSystemUtil.getNetworkType();
    }

    public String GetAppVersion() {
        return DeviceSystemUtil.getAppVersion();
    }

    public String GetFirebaseId() {
        return FirebaseUtil.getFirebaseIdCache();
    }

    public String GetFirebaseAppInstanceID() {
        return mFirebaseAppInstanceID != null ? mFirebaseAppInstanceID : "";
    }

    public String GetCarrier() {
        return DeviceSystemUtil.getCarrier();
    }

    public String GetReadWritePath() {
        return DeviceSystemUtil.getReadWritePath();
    }

    public String GetScreenHeight() {
        // 取长边作为高
        return String.valueOf(Math.max(DeviceSystemUtil.getDisplayHeight(), DeviceSystemUtil.getDisplayWidth()));
    }

    public String GetScreenWidth() {
        // 取短边作为宽
        return String.valueOf(Math.min(DeviceSystemUtil.getDisplayWidth(), DeviceSystemUtil.getDisplayHeight()));
    }

    /**
     * Returns int; GetValue turns it into a decimal string with toString.
     */
    public int GetSystemMemory() {
        return SystemMemoryUtil.getSystemMemory();
    }

    public int GetSystemDisk() {
        return SystemMemoryUtil.getSystemDiskMemory();
    }

    public String GetCpuType() {
        return DeviceSystemUtil.getCpuType();
    }

    public String GetCpuCores() {
        return String.valueOf(DeviceSystemUtil.getCpuCores());
    }

    public String GetSystemLanguage() {
        return DeviceSystemUtil.getSystemLanguage();
    }

    public String GetZoneOffset() {
        return DeviceSystemUtil.getZoneOffset();
    }

    public String GetSerial() {
        // 不采集序列号
        return "";
    }

    public String GetHardwareInfo() {
        return "";
    }

    public String GetIsRoot() {
        return DeviceSystemUtil.getIsRoot();
    }

    public String GetAndroidId() {
        return AndroidIdUtil.getAndroidId();
    }

    public String GetEmulatorType() {
        return DeviceSystemUtil.IsEmulatorX86();
    }

    public String GetGoogleAdId() {
        return mGoogleAdid != null ? mGoogleAdid : "";
    }

    public String GetGoogleAsId() {
        return mGoogleAsid != null ? mGoogleAsid : "";
    }

    /**
     * Reads the same field as GetGoogleAdId; there is no separate cache.
     */
    public String GetGoogleAdidCache() {
        return mGoogleAdid != null ? mGoogleAdid : "";
    }

    public String GetGoogleAsidCache() {
        return mGoogleAsid != null ? mGoogleAsid : "";
    }

    public String GetClientRandomId() {
        // A new random UUID is made on every call and not stored, so two calls give different
        // values.
        String randomUuidString = "";
        try {
            randomUuidString = UUID.randomUUID().toString();
        } catch (Throwable ignored) {}
        return randomUuidString;
    }

    public String GetPackageSh1() {
        return PackageInfoUtil.getPackageSh1();
    }

    public String GetPackageName() {
        return PackageInfoUtil.getPackageName();
    }

    public String GetDrmId() {
        return DeviceSystemUtil.getDrmId();
    }

    public String GetClientExt() {
        String result = "";
        try {
            // ClientExt serializes only the Firebase instance ID and the A/B test config. If it
            // throws, the method returns "".
            ClientExt clientExt = new ClientExt();
            clientExt.setFirebaseAppInstanceID(GetFirebaseAppInstanceID());
            clientExt.setAbTestConfig(AppConfigManager.getAbTestConfig());
            result = clientExt.toJsonString();
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, e.getMessage());
        }
        return result;
    }

    public String GetOaid() {
        return "";
    }

    public JSONObject GetClientExtJsonObject() {
        // Unlike GetClientExt, this builds the JSON by hand and also adds the user's country and
        // the did epoch. Missing values are written as "".
        JSONObject clientExt = new JSONObject();
        try {
            ClientExt clientExtInfo = new ClientExt();
            clientExtInfo.setFirebaseAppInstanceID(GetFirebaseAppInstanceID());
            clientExtInfo.setAbTestConfig(AppConfigManager.getAbTestConfig());
            clientExt.put("firebase_app_instance_id", GetFirebaseAppInstanceID());
            clientExt.put("userCreateCountry", getUserCreateCountry());
            clientExt.put("epoch", getDidEpoch());

            // "ab_info" is left out when there is no A/B test config.
            if(clientExtInfo.getAbTestConfig() != null){
                JSONObject abInfo = new JSONObject();
                ABTestConfig abTestConfig = clientExtInfo.getAbTestConfig();
                abInfo.put("status", abTestConfig.getAbtStatus());
                abInfo.put("eid", abTestConfig.getAbtID());
                abInfo.put("st", abTestConfig.getAbtStartTime());
                abInfo.put("subid", abTestConfig.getAbtSubID());
                abInfo.put("days", abTestConfig.getAbtDays());
                abInfo.put("et", abTestConfig.getAbtEndTime());
                clientExt.put("ab_info", abInfo);
            }
        } catch (Exception e) {
            // An exception part way through keeps the keys already put, so callers may get a
            // partly filled object.
            BaseUtil.MSDKLogE(TAG, e.getMessage());
        }
        return clientExt;
    }

    public void setFirebaseAppInstanceID(String firebaseAppInstanceID) {
        mFirebaseAppInstanceID = firebaseAppInstanceID;
    }

    public void setGoogleAdId(String adid) {
        mGoogleAdid = adid;
    }

    public void setGoogleAsId(String asid) {
        mGoogleAsid = asid;
    }

    public String getDidEpoch() {
        return mCurrentDidEpoch != null ? mCurrentDidEpoch : "";
    }

    public String getUserCreateCountry() {
        return mUserCreateCountry != null ? mUserCreateCountry : "";
    }

    public void setUserCreateCountry(String userCreateCountry) {
        mUserCreateCountry = userCreateCountry;
    }

    /**
     * 空值不覆盖已有的epoch
     */
    public void setDidEpoch(String epoch) {
        if (!TextUtils.isEmpty(epoch)) {
            Log.d(TAG, "ShareDeviceUtils.setDidEpoch:" + epoch);
            mCurrentDidEpoch = epoch;
        }
    }

    /**
     * 按当前环境从本地缓存读取did
     */
    public String GetDid() {

        // Once a non-empty did is cached, storage is not read again for the life of the process.
        if (!TextUtils.isEmpty(mCurrentDid)) {
            return mCurrentDid;
        }

        String tdsdidEnv = (String) AppConfigManager.getAppConfig("environment");
        String tdsdid = "";
        if (!TextUtils.isEmpty(tdsdidEnv)) {
            // The key holds the environment name; for example, environment "test" reads
            // "sp_const_did_test", so each environment keeps its own did.
            tdsdid = SPHelp.getInstance(BaseUtil.getContext()).getStringValue("sp_const_did_" + tdsdidEnv);
        } else {
            Log.e(TAG, "GetDid error: evn empty!");
        }
        // An empty result is also stored. Because the check above uses isEmpty, the next call
        // tries storage again.
        mCurrentDid = tdsdid;
        return mCurrentDid;
    }

    public void SaveDid(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Writes storage only and leaves mCurrentDid alone, so a GetDid that has already cached a
        // value keeps returning the old one.
        String tdsdidEnv = (String) AppConfigManager.getAppConfig("environment");
        if (!TextUtils.isEmpty(tdsdidEnv)) {
            SPHelp.getInstance(BaseUtil.getContext()).setStringValue("sp_const_did_" + tdsdidEnv, content);
        } else {
            Log.e(TAG, "SetDid error: evn empty!");
        }
    }

    /**
     * 初始化安装渠道信息
     */
    public void initInstallReferrer() {

        // The referrer read runs on a new thread, so the callbacks and sendInstallEvent run off
        // the main thread.
        new Thread(
                () -> InstallReferrerUtil.startConnection(
                        new InstallReferrerInfoCallback() {
                            @Override
                            public void onInstallReferrerReadSuccess(String installReferrer) {
                                mInstallReferrer = installReferrer;
                                sendInstallEvent();
                            }

                            @Override
                            public void onInstallReferrerReadFailed() {
                                // Storing "{}" rather than leaving null lets sendInstallEvent go
                                // ahead even when the referrer could not be read.
                                mInstallReferrer = "{}";
                                sendInstallEvent();
                            }
                        }
                )).start();
    }

    public String GetInstallReferrerJson() {
        BaseUtil.MSDKLogD(TAG, "GetInstallReferrerJson: " + mInstallReferrer);
        // Both null and "" come back as "{}", so the reported referrer is always JSON text.
        return !TextUtils.isEmpty(mInstallReferrer) ? mInstallReferrer : "{}";
    }

    /**
     * Sends nothing until the referrer has been read, as the referrer callback calls this again.
     * The __FIRST_TIME__ flag is set before the events are tracked, so once it is set, later calls
     * send nothing.
     */
    public synchronized void sendInstallEvent() {
        BaseUtil.MSDKLogD(TAG, "sendInstallEvent:" + mInstallReferrer);
        // synchronized means the init thread and the referrer thread cannot both find the flag
        // empty and send the install events twice.
        if (mInstallReferrer == null) {
            return;
        }
        if (TextUtils.isEmpty(AppConfigManager.getAppStringValue("__FIRST_TIME__"))) {
            BaseUtil.MSDKLogD(TAG, "is first app install");
            AppConfigManager.setAppStringValue("__FIRST_TIME__", "true");
            // The plain install event is tracked before the referrer event, and both go out in
            // this one call.
            DataReportManager.getInstance().trackEvent("__install_event__", "");
            DataReportManager.getInstance().trackEvent("__install_referrer__", GetInstallReferrerJson());
        } else {
            BaseUtil.MSDKLogD(TAG, "is not first app install");
        }
    }
}
