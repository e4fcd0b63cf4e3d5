/*
 * Runs Android runtime-permission and write-settings requests and reports their outcome through
 * callbacks. requestUserPermissions takes a semicolon-separated permission list and checks each
 * entry. It then succeeds at once, asks the caller to show a rationale, or asks the system for the
 * first permission not yet granted. The host activity must forward onRequestPermissionsResult and
 * onActivityResult to the static methods here so a pending request can finish. Results are strings
 * of "permission|code" pairs joined by semicolons, with code PERMISSION_GRANTED (0) or
 * PERMISSION_DENIED (-1). The activity and callbacks live on the one shared instance, and
 * onSuccess, onFailed and onWriteSettingsResult clear them so each request reports once.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.privotix.unityplugin.Utile;

public class Permission {

    private static final String TAG = "Permission";

    /**
     * Codes that the forwarded results are matched against; the host's own requests must use other
     * codes, or their results would be taken as these.
     */
    private static final int kPERMISSION_REQUEST_CODE = 10001;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 99001;

    /**
     * Created lazily by getInstance without locking; the static result handlers do nothing while
     * it is still null.
     */
    private static Permission mPermission = null;

    /**
     * When false, devices below API 23, which grant permissions at install time, report success
     * without any check.
     */
    private boolean mIsSDKINTBelow23Required = false;
    /**
     * When true, a permission that needs a rationale is handed back to the caller instead of being
     * requested.
     */
    private boolean mShouldShowRationale = false;
    private Activity mActivity = null;
    private RequestCallback mRequestCallback = null;
    private SettingsCallback mSettingsCallback = null;

    private Permission() {
    }

    /**
     * Rechecks the actual setting rather than trusting the settings screen's result code; below
     * API 23 it reports false, though requestWriteSettings never opens the screen there.
     */
    private void checkWriteSettings() {
        boolean isWritable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isWritable = Settings.System.canWrite(mActivity);
        }
        onWriteSettingsResult(isWritable);
    }

    public static Permission getInstance() {
        if (mPermission == null) {
            mPermission = new Permission();
        }
        return mPermission;
    }

    /**
     * Must be called from the host activity's onActivityResult; resultCode and data are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (mPermission != null) {
                mPermission.checkWriteSettings();
            }
        }
    }

    private void onFailed(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }

        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "onFailed, permissionResults:" + permissionResults);
        }

        if (mRequestCallback != null) {
            mRequestCallback.onFailed(permissionResults);
            mRequestCallback = null;
        }

        mActivity = null;
    }

    /**
     * Must be called from the host activity's onRequestPermissionsResult. Builds "permission|code"
     * pairs for logging and success, then fails on the first denied entry. For example, CAMERA
     * granted and RECORD_AUDIO denied sends "android.permission.RECORD_AUDIO|-1" to onFailed.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode != kPERMISSION_REQUEST_CODE) {
            return;
        }

        if (mPermission == null) {
            return;
        }

        StringBuilder permissionResultsBuilder = new StringBuilder();

        // Empty arrays mean the system cancelled the request, so nothing was granted.
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "onRequestPermissionsResult, " + "requestCode:" + requestCode + ", permissions or grantResults is null or empty");
            }
            mPermission.onFailed("");
            return;
        } else {
            for (int i = 0; i < permissions.length; i ++) {
                if (i > 0) {
                    permissionResultsBuilder.append(";");
                }
                permissionResultsBuilder.append(permissions[i]).append("|").append(grantResults[i]);
            }
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissionResults: " + permissionResultsBuilder.toString());
        }

        boolean isAllGranted = true;

        try {
            for (int i = 0; i < grantResults.length; i ++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                String permission = permissions[i];
                int result = grantResults[i];
                if (Utile.isDebug()) {
                    Utile.LogWarn(TAG, "onRequestPermissionsResult, permission: " + permission + ", result: " + result + ", was not be granted");
                }
                isAllGranted = false;
                mPermission.onFailed(permission + "|" + result);
                break;
            }
        } catch (Throwable e) {
            // Any throw here counts as not all granted, so onSuccess is skipped.
            isAllGranted = false;
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "onRequestPermissionsResult, Throwable: " + e.toString());
            }
        }

        if (isAllGranted) {
            String permissionResults = permissionResultsBuilder.toString();
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onRequestPermissionsResult, all granted, permissionResults: " + permissionResults);
            }
            mPermission.onSuccess(permissionResults);
        }
    }

    /**
     * Unlike onSuccess and onFailed, this keeps the callback and activity, so the caller can later
     * call requestPermissionsAfterShowRationale and still receive the final result.
     */
    private void onShowRequestPermissionRationale(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "onShowRequestPermissionRationale, permissionResults:" + permissionResults);
        }
        if (mRequestCallback != null) {
            mRequestCallback.onShowRequestPermissionRationale(permissionResults);
        }
    }

    private void onSuccess(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onSuccess, permissionResults:" + permissionResults);
        }

        if (mRequestCallback != null) {
            mRequestCallback.onSuccess(permissionResults);
            mRequestCallback = null;
        }

        mActivity = null;
    }

    private void onWriteSettingsResult(boolean isWritable) {
        if (mSettingsCallback != null) {
            mSettingsCallback.onWriteResult(isWritable);
            mSettingsCallback = null;
        }
        mActivity = null;
    }

    /**
     * Stops at the first permission not yet granted and requests only that one, so later
     * permissions in the list are not asked for in the same round. Success is reported here only
     * when every permission is already granted, e.g. two granted permissions A and B give
     * "A|0;B|0".
     */
    private void requestPermissions(Activity activity, String permissions[]) {
        boolean isAllGranted = true;

        try {
            for (int i = 0; i < permissions.length; i ++) {
                String permission = permissions[i];
                boolean isGranted = PermissionUtil.isPermissionGranted(activity, permission);
                if (isGranted) {
                    continue;
                }
                isAllGranted = false;
                // The rationale check only matters when mShouldShowRationale is set; otherwise
                // both branches request the permission directly.
                if (PermissionUtil.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "requestPermissions, permission: " + permission + ", isGranted: " + isGranted + ", should show request permission rationale");
                    }
                    if (mShouldShowRationale) {
                        // PERMISSION_DENIED (-1) marks the rationale case; no system dialog is
                        // shown until requestPermissionsAfterShowRationale is called.
                        onShowRequestPermissionRationale(permission + "|" + PackageManager.PERMISSION_DENIED);
                    } else {
                        requestPermissionsAfterShowRationale(activity, permission);
                    }
                } else {
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "requestPermissions, permission: " + permission + ", isGranted: " + isGranted);
                    }
                    requestPermissionsAfterShowRationale(activity, permission);
                }
                break;
            }
        } catch (Throwable e) {
            // A throw stops the scan with isAllGranted as it stood, so success is reported only if
            // no ungranted permission was found before the throw.
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "requestPermissions, Throwable: " + e.toString());
            }
        }

        if (isAllGranted) {
            StringBuilder permissionResultsBuilder = new StringBuilder();
            for (int i = 0; i < permissions.length; i ++) {
                if (i > 0) {
                    permissionResultsBuilder.append(";");
                }
                permissionResultsBuilder.append(permissions[i]).append("|").append(PackageManager.PERMISSION_GRANTED);
            }
            String permissionResults = permissionResultsBuilder.toString();
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "requestPermissions, all granted, permissionResults: " + permissionResults);
            }
            onSuccess(permissionResults);
        }
    }

    /**
     * Public so the caller can resume after showing its rationale. It accepts a
     * semicolon-separated list like requestUserPermissions, and an empty string fails with "|-1"
     * without asking the system.
     */
    public void requestPermissionsAfterShowRationale(Activity activity, String permission) {
        if (Utile.isDebug()) {
            String message = "RequestPermissionAfterShowRationale, permission: " + permission;
            Utile.LogDebug(TAG, message);
        }
        if (permission == null) {
            permission = "";
        }
        if (permission.isEmpty()) {
            onFailed(permission + "|" + PackageManager.PERMISSION_DENIED);
            return;
        }
        String[] permissions = permission.split(";");
        ActivityCompat.requestPermissions(activity, permissions, kPERMISSION_REQUEST_CODE);
    }

    /**
     * Stores the activity and callback first, replacing any earlier pending callback, so every
     * early exit below reports to this caller.
     */
    public void requestUserPermissions(Activity activity, String permission, RequestCallback callback) {
        if (Utile.isDebug()) {
            String message = "RequestUserPermissions, permission: " + permission;
            Utile.LogDebug(TAG, message);
        }
        if (permission == null) {
            permission = "";
        }
        mActivity = activity;
        mRequestCallback = callback;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "RequestUserPermissions, SDK_INT: " + Build.VERSION.SDK_INT + ", isRequired: " + mIsSDKINTBelow23Required);
            }
            if (!mIsSDKINTBelow23Required) {
                // The input string is reported whole with one code, e.g. "A;B" becomes "A;B|0".
                onSuccess(permission + "|" + PackageManager.PERMISSION_GRANTED);
                return;
            }
        }
        if (permission.isEmpty()) {
            onFailed(permission + "|" + PackageManager.PERMISSION_DENIED);
            return;
        }
        String[] permissions = permission.split(";");
        requestPermissions(activity, permissions);
    }

    /**
     * Completes at once with true when the app can already write settings or runs below API 23.
     * Otherwise it opens the system screen for this package and waits for onActivityResult,
     * reporting false if that screen cannot be started.
     */
    public void requestWriteSettings(Activity activity, SettingsCallback callback) {
        mActivity = activity;
        mSettingsCallback = callback;

        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(activity);
        }
        if (!hasPermission) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "requestWriteSettings, Throwable: " + e.toString());
                }
                onWriteSettingsResult(false);
            }
        } else {
            onWriteSettingsResult(true);
        }
    }

    public void setSDKINTBelow23Required(boolean isRequired) {
        mIsSDKINTBelow23Required = isRequired;
    }

    public void setShowRationale(boolean isShow) {
        mShouldShowRationale = isShow;
    }

    public interface RequestCallback {
        void onFailed(String permissionResults);
        void onSuccess(String permissionResults);
        void onShowRequestPermissionRationale(String permissionResults);
    }

    public interface SettingsCallback {
        void onWriteResult(boolean isWritable);
    }
}
