/*
 * Obtains and reports a device identifier (did) for the SDK over HTTP and keeps the related state
 * in one singleton. init reads the API domain from app config and seeds ShareDeviceUtils and
 * NetworkManager with the locally stored epoch and did. getDid then allows at most one call per
 * five seconds and picks the plain or the account request by MSDKManager's isInitDidAccount flag;
 * getDidFromIP makes the same choice against a configured IP host. On success with a non-empty
 * did, the get paths write the did to NetworkManager, save it locally, notify the native layer and
 * persist the epoch in SharedPreferences. Account responses hand the account id, token and epoch
 * to MSDKManager first, and uploadDid sends device traits and, on a returned did, stores a
 * concatenated device-info string.
 */
package com.cynorix.msdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.IPHost;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.CustomLog;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DidManager
 */
public class DidManager {

    /**
     * The holder class is loaded only on the first getInstance call, so JVM class initialization
     * creates exactly one instance lazily without explicit locking.
     */
    private static class DidSingletonHolder {
        private static DidManager INSTANCE = new DidManager();
    }

    public static DidManager getInstance() {
        return DidSingletonHolder.INSTANCE;
    }
    // API
    private static String API_DOMAIN = "";

    /**
     * API_DOMAIN above stays empty until init, or a retry in getDidNormal or getDidAccount, reads
     * it from config; these paths are passed together with it to NetworkManager.
     */
    private static final String API_UPLOAD_DID = "/api/v1/upDeviceInfo";
    private static final String API_GET_DID = "/api/v1/getDid";
    private static final String TAG = "DidManager";
    private static final String API_GET_DID_ACCOUNT = "/api/v1/get-did-and-aid";
    /**
     * Both preference keys live in the single file named by MSDK_DID_DEVICE_INFO: one holds the
     * concatenated device-info string, the other the last epoch returned by the server.
     */
    public static final String SP_KEY_DID_DEVICE_INFO = "__Did_Device_Info__";
    public static final String SP_KEY_DID_EPOCH = "__Did_EPOCH__";
    public static final String MSDK_DID_DEVICE_INFO = "msdk_did_device_info";
    /**
     * Event name sent to MSDKManager.trackAttributionEvent with the failure message when a domain
     * request fails; the IP-host paths do not send it.
     */
    public static final String MSDK_CURL_ERROR = "msdk_curl_error";
    /**
     * The id and token are filled only by account responses, while the epoch is also set by plain
     * ones; all three are held in memory only and stay empty until such a response parses.
     */
    private String initAccountID = "";
    private String initAccountToken = "";
    private String initAccountEpoch = "";

    /**
     * Opened lazily by whichever of the four preference helpers runs first, then reused by the
     * others.
     */
    private SharedPreferences preferences;

    /**
     * Always true, so the plain-or-account choice in getDid and getDidFromIP depends only on
     * MSDKManager's isInitDidAccount flag.
     */
    public static boolean isSupportDidAndAccount(){
        return true;
    }

    private DidManager() {
    }
    
    /**
     * Builds the body for the plain get and upload requests from nine device traits read from
     * ShareDeviceUtils, as a new map on each call.
     */
    private Map<String, Object> generatePostParam() {
        Map<String, Object> postBody = new HashMap<>();
        // device
        postBody.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
        postBody.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
        postBody.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
        postBody.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
        postBody.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
        postBody.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
        postBody.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());
        postBody.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        postBody.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        return postBody;
    }

    /**
     * Uses the same nine device keys as generatePostParam, plus app, region and store ids from app
     * config and the current did and epoch; those last two come from whatever initParams or an
     * earlier response last stored.
     */
    private Map<String, Object> generatePostParamAndAccount() {
        Map<String, Object> postBody = new HashMap<>();
        // device
        postBody.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
        postBody.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
        postBody.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
        postBody.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
        postBody.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
        postBody.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
        postBody.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());
        postBody.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        postBody.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        postBody.put("app_id", AppConfigManager.getAppConfig("app_id"));
        postBody.put("region_id", AppConfigManager.getAppConfig("region_id"));
        postBody.put("store_id", AppConfigManager.getAppConfig("store_id"));
        postBody.put("did", NetworkManager.getInstance().getDid());
        postBody.put("epoch", ShareDeviceUtils.getInstance().getDidEpoch());
        return postBody;
    }

    /**
     * After the Google id getters, copies the persisted epoch into ShareDeviceUtils and the
     * locally saved did into NetworkManager, which is where later request bodies read them.
     */
    private void initParams(){
        ShareDeviceUtils.getInstance().GetGoogleAdId(); //调用google
        ShareDeviceUtils.getInstance().GetGoogleAsId(); //gvt
        ShareDeviceUtils.getInstance().setDidEpoch(getDidEpoch());
        NetworkManager.getInstance().setDid(ShareDeviceUtils.getInstance().GetDid());
    }

    /**
     * 初始化Did & Account
     */
    public void init(){
        // uploadDid has no fallback read of the domain, so it depends on this having run;
        // getDidNormal and getDidAccount reread the domain if it is still empty.
        API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
        initParams();
    }

        // native methods

    private native void nativeOnGetDidCallback(String did);
    private native void nativeOnUploadDidCallback(String did);
    private native void nativeOnGetDid();

    /**
     * 保存Did
     * @param did
     */
    public void saveLocalDid(String did){
        // Empty or null ids are only logged; otherwise the native side is told before the id is
        // persisted through ShareDeviceUtils.
        if (!TextUtils.isEmpty(did)) {
            nativeOnGetDidCallback(did);
            ShareDeviceUtils.getInstance().SaveDid(did);
        } else {
            Log.e(TAG, "saveLocalDid error: did is empty");
        }
    }

    /**
     * 向服务器上报设备信息
     */
    public void uploadDid(){
        XLogger.d("upload_did", "start request upload did");
        MSDKTrace.getInstance().startTrace("MSDKUpdateDID");
        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_UPLOAD_DID, false, new Callback() {
            @Override
            public void onFailed(int errCode, String msg, String headers, String reqId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                // Failures go to attribution tracking as well as closing the MSDKUpdateDID trace
                // as failed.
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                MSDKTrace.getInstance().endTrace("MSDKUpdateDID", false);
                XLogger.e("upload_did", "failed:meg:"+msg + " reqId:" + headers, reqId);
            }

            @Override
            public void onSuccess(int statusCode, String msg, String data, String requestCostTime, int index, String reqId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + "uploadDid" + data);
                try {
                    // getString throws if the response lacks a did key; the catch then ends the
                    // trace as failed instead of successful.
                    JSONObject responseData = new JSONObject(data);
                    String did = responseData.getString("did");
                    if (!TextUtils.isEmpty(did)) {
                        // Unlike the get paths, a success here does not save the did locally or
                        // notify the native layer; it only updates NetworkManager and records the
                        // device-info string.
                        NetworkManager.getInstance().setDid(did);
                        setDidDeviceInfo();
                    }
                    MSDKTrace.getInstance().endTrace("MSDKUpdateDID", true);
                    XLogger.d("upload_did", "success:" + did, reqId);
                } catch (Throwable e) {
                    XLogger.e("upload_did", "failed:" + e);
                    MSDKTrace.getInstance().endTrace("MSDKUpdateDID", false);
                }
            }
        });
    }

    private long lastGetDidTime = 0L;

    /**
     * 从服务器获取那Did
     */
    public void getDid(){
        // Throttle window of 5000 ms: a call at t=10000 stores that time, a call at t=13000 gives
        // 3000 < 5000 and is rejected, and one at t=15000 gives 5000 and proceeds. The initial 0
        // lets the first call through.
        if (System.currentTimeMillis() - lastGetDidTime < 5000){
            BaseUtil.MSDKLogD(TAG, "local rejected");
            return;
        }
        // The time is recorded before the request, so the window counts from the attempt, not the
        // response, and applies even when the request fails.
        lastGetDidTime = System.currentTimeMillis();
        if(MSDKManager.getInstance().isInitDidAccount && isSupportDidAndAccount()){
            getDidAccount();
        } else {
            getDidNormal();
        }
    }

    /**
     * 从ip服务器获取Did
     */
    public void getDidFromIP(){
        // Makes the same plain-or-account choice as getDid but without the five-second throttle.
        if(MSDKManager.getInstance().isInitDidAccount && isSupportDidAndAccount()){
            getDidAccountFromIP();
        }else {
            getDidFromIPNormal();
        }
    }
     // 不带account
    public void getDidFromIPNormal() {
        // Returns without a request or a native callback when the domain IP config is invalid.
        if (!AppConfigManager.getDomainIPConfig().isValid()) {
            XLogger.d("get_did", "ipDomain read failed!");
            return;
        }
        BaseUtil.MSDKLogD(TAG, "getDidFromIPNormal start");
        XLogger.d("get_did", "start request getDid from ip");
        IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
        // The request goes to the raw IP over https, with the host name from IPHost passed
        // separately to requestPostForIP.
        String fullDomain = "https://" +ipHost.ip;
        BaseUtil.MSDKLogD(TAG, "start request getDid from ip:" + ipHost.toString());
        NetworkManager.getInstance().requestPostForIP(generatePostParam(), fullDomain,
                API_GET_DID, ipHost.host,false, new Callback() {
                    @Override
                    public void onFailed(int errCode, String msg, String headers, String reqId) {
                        BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                        // The native layer is notified on failure too, so it hears back whether or
                        // not a did arrived.
                        nativeOnGetDid();
                        XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), reqId);
                    }

                    @Override
                    public void onSuccess(int statusCode, String msg, String data, String requestCostTime, int index, String reqId) {
                        BaseUtil.MSDKLogD(TAG, "onSuccess: " + "requestPostForIP " + msg + data);
                        try {
                            JSONObject responseData = new JSONObject(data);
                            String did = responseData.getString("did");
                            // epoch is read before the did check, so a response missing epoch
                            // makes getString throw and the did is discarded with it.
                            initAccountEpoch = responseData.getString("epoch");
                            // Order on a non-empty did: NetworkManager, then the local save (which
                            // fires nativeOnGetDidCallback), then nativeOnGetDid, then the epoch
                            // is persisted. An empty did skips all four and the native layer is
                            // not told.
                            if (!TextUtils.isEmpty(did)) {
                                NetworkManager.getInstance().setDid(did);
                                saveLocalDid(did);
                                nativeOnGetDid();
                                setDidEpoch(initAccountEpoch);
                            }
                            // Ends the MSDKGetDID trace name that getDidNormal starts; this path
                            // opens no trace itself.
                            MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                            XLogger.d("get_did", "success from ipDomain:" + did, reqId);
                        } catch (Throwable e) {
                            // Parse errors are only logged; the trace is not ended and the native
                            // layer is not called.
                            XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed from ipDomain:" + e), reqId);
                        }
                    }
                });
    }
    // 带account的 逻辑
    public void getDidAccountFromIP() {
        if (!AppConfigManager.getDomainIPConfig().isValid()) {
            XLogger.d("get_did", "ipDomain read failed!");
            return;
        }
        BaseUtil.MSDKLogD(TAG, "getDidAccountFromIP start");
        XLogger.d("get_did", "start request getDid from ip");
        IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
        String fullDomain = "https://" +ipHost.ip;
        BaseUtil.MSDKLogD(TAG, "start request getDid from ip:" + ipHost.toString());
        // Uses the account body and path; the rest of the request setup matches
        // getDidFromIPNormal.
        NetworkManager.getInstance().requestPostForIP(generatePostParamAndAccount(), fullDomain,
                API_GET_DID_ACCOUNT, ipHost.host,false, new Callback() {
            @Override
            public void onFailed(int errCode, String msg, String headers, String reqId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                nativeOnGetDid();
                XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), reqId);
            }

            @Override
            public void onSuccess(int statusCode, String msg, String data, String requestCostTime, int index, String reqId) {
                // the response carries the id token, so only the message is logged
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + "requestPostForIP " + msg);
                try {
                    JSONObject responseData = new JSONObject(data);
                    String did = responseData.getString("did");
                    // All four keys are read with getString, so any missing one throws before
                    // MSDKManager is called, and the account data and did are dropped together.
                    initAccountID = responseData.getString("account_id");
                    initAccountToken = responseData.getString("id_token");
                    initAccountEpoch = responseData.getString("epoch");
                    // 在Callback 之前调用
                    MSDKManager.getInstance().postInitDidAccount(initAccountID, initAccountToken, initAccountEpoch);
                    // Account data has already reached MSDKManager at this point, even when the
                    // did turns out to be empty.
                    if (!TextUtils.isEmpty(did)) {
                        NetworkManager.getInstance().setDid(did);
                        saveLocalDid(did);
                        nativeOnGetDid();
                        setDidEpoch(initAccountEpoch);
                    }
                    MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                    XLogger.d("get_did", "success from ipDomain:" + did, reqId);
                } catch (Throwable e) {
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed from ipDomain:" + e), reqId);
                }
            }
        });
    }

    public void getDidNormal(){
        BaseUtil.MSDKLogD(TAG, "start request getDidNormal");
        // Starts the MSDKGetDID trace that the success handlers of all four get paths end.
        MSDKTrace.getInstance().startTrace("MSDKGetDID");
        // 先获取API_DOMAIN
        if (TextUtils.isEmpty(API_DOMAIN)) {
            XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is empty"));
            // 再次尝试读取API_DOMAIN
            try {
                // On the retry read, an empty domain makes the method return with no request and
                // no native callback. If config throws, the exception is logged and the request
                // below still runs with the current value.
                API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN: " + API_DOMAIN);
                if (TextUtils.isEmpty(API_DOMAIN)) {
                    return;
                }
            } catch (Exception exception) {
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN Exception: " + exception);
            }
            if (!TextUtils.isEmpty(API_DOMAIN)) {
                XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is reloaded"));
            }
        }
        // Posts the plain body. Success is handled as in getDidFromIPNormal, but failures are also
        // reported to attribution tracking.
        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_GET_DID,false, new Callback() {
            @Override
            public void onFailed(int errCode, String msg, String headers, String reqId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                nativeOnGetDid();
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), reqId);
            }

            @Override
            public void onSuccess(int statusCode, String msg, String data, String requestCostTime, int index, String reqId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg + data);
                try {
                    JSONObject responseData = new JSONObject(data);
                    String did = responseData.getString("did");
                    // As in the IP path, a missing epoch throws here and abandons a did that was
                    // already parsed.
                    initAccountEpoch = responseData.getString("epoch");
                    if (!TextUtils.isEmpty(did)) {
                        NetworkManager.getInstance().setDid(did);
                        saveLocalDid(did);
                        nativeOnGetDid();
                        setDidEpoch(initAccountEpoch);
                    }
                    MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                    XLogger.d("get_did", "success:" + did, reqId);
                } catch (Throwable e) {
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + e), reqId);
                }
            }
        });
    }

    /**
     * Applies the same domain retry as getDidNormal but starts no trace, although its success
     * handler still ends MSDKGetDID.
     */
    public void getDidAccount(){
        BaseUtil.MSDKLogD(TAG, "start request getDidAndAccount");
        // 先获取API_DOMAIN
        if (TextUtils.isEmpty(API_DOMAIN)) {
            XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is empty"));
            // 再次尝试读取API_DOMAIN
            try {
                API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN: " + API_DOMAIN);
                if (TextUtils.isEmpty(API_DOMAIN)) {
                    return;
                }
            } catch (Exception exception) {
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN Exception: " + exception);
            }
            if (!TextUtils.isEmpty(API_DOMAIN)) {
                XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is reloaded"));
            }
        }
        NetworkManager.getInstance().requestPost(generatePostParamAndAccount(), API_DOMAIN, API_GET_DID_ACCOUNT, false, new Callback() {
            @Override
            public void onFailed(int errCode, String msg, String headers, String reqId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                nativeOnGetDid();
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), reqId);
            }

            @Override
            public void onSuccess(int statusCode, String msg, String data, String requestCostTime, int index, String reqId) {
                // the response carries the id token, so only the message is logged
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg);
                try {
                    JSONObject responseData = new JSONObject(data);
                    String did = responseData.getString("did");
                    initAccountID = responseData.getString("account_id");
                    initAccountToken = responseData.getString("id_token");
                    initAccountEpoch = responseData.getString("epoch");
                    // 在Callback 之前调用
                    MSDKManager.getInstance().postInitDidAccount(initAccountID, initAccountToken, initAccountEpoch);
                    // Only the did-dependent steps are skipped for an empty did; the account
                    // hand-off above has already run.
                    if (!TextUtils.isEmpty(did)) {
                        NetworkManager.getInstance().setDid(did);
                        saveLocalDid(did);
                        nativeOnGetDid();
                        setDidEpoch(initAccountEpoch);
                    }
                    MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                    XLogger.d("get_did", "success:" + did, reqId);
                } catch (Throwable e) {
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + e), reqId);
                }
            }
        });
    }


    /**
     * Returns the value set by the last account response, or empty; the id itself is written to
     * the log.
     */
    public String getInitAccountID() {
        Log.d("MSDKManager","initAccountID:"+initAccountID);
        return initAccountID;
    }

    /**
     * Logs only whether the token is empty, keeping its value out of the log.
     */
    public String getInitAccountToken() {
        Log.d("MSDKManager","initAccountToken empty:"+TextUtils.isEmpty(initAccountToken));
        return initAccountToken;
    }

    /**
     * Concatenates the results of GetGoogleAdId, GetGoogleAsId, GetDrmId and GetAndroidId with no
     * separator, so "a", "b", "c", "d" is stored as "abcd". Any Throwable, including one from a
     * missing context, is swallowed so the upload callback continues.
     */
    private void  setDidDeviceInfo(){
        // GAID+GAS_ID+DRM+AndroidSSAid
        try {
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO, Context.MODE_PRIVATE);
            }
            String infoStr = ShareDeviceUtils.getInstance().GetGoogleAdId() +
                    ShareDeviceUtils.getInstance().GetGoogleAsId() +
                    ShareDeviceUtils.getInstance().GetDrmId() +
                    ShareDeviceUtils.getInstance().GetAndroidId();
            BaseUtil.MSDKLogD(TAG, infoStr);
            preferences.edit().putString(SP_KEY_DID_DEVICE_INFO, infoStr).apply();
        }catch (Throwable e){}
    }

    /**
     * Empty or null epochs are ignored and the stored one is kept. Otherwise the epoch is
     * persisted with apply, which writes asynchronously, and pushed into ShareDeviceUtils so the
     * next account body carries it.
     */
    private void  setDidEpoch(String epoch){
        try {
            if(TextUtils.isEmpty(epoch)){
                return;
            }
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO, Context.MODE_PRIVATE);
            }
            preferences.edit().putString(SP_KEY_DID_EPOCH, epoch).apply();
            ShareDeviceUtils.getInstance().setDidEpoch(epoch);
            BaseUtil.MSDKLogD(TAG, "setDidEpoch:"+epoch);
        }catch (Throwable e){}
    }

    /**
     * Returns the string saved by setDidDeviceInfo, or empty when none is saved or reading fails.
     */
    public String getDidDeviceInfo(){
        try {
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO, Context.MODE_PRIVATE);
            }
            return preferences.getString(SP_KEY_DID_DEVICE_INFO,"");
        }catch (Throwable e){}
        return "";
    }

    /**
     * Read by initParams at startup; yields empty on first run or on any error.
     */
    public String getDidEpoch(){
        try {
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO, Context.MODE_PRIVATE);
            }
            String epoch = preferences.getString(SP_KEY_DID_EPOCH,"");
            BaseUtil.MSDKLogD(TAG, "getDidEpoch:"+epoch);
            return epoch;
        }catch (Throwable e){}
        return "";
    }


}
