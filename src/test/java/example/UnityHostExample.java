/*
 * Drives each plug-in entry point the way the Unity engine would, printing what happens. It builds
 * an activity that forwards permission and activity results to Permission, and publishes it as
 * UnityPlayer.currentActivity. It then runs the APK loader, the 7z extractor both synchronously
 * and through StartExtract, the Utils and Utile helpers, the write-settings and runtime-permission
 * requests, and the user-info merge. Order matters: currentActivity must be set before
 * StartExtract, and the from-asset folder is filled, then used by CopyAsset, then deleted.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.cynorix.msdk.MSDKUserInfoManager;
import com.privotix.unityplugin.AddtionDexLoader;
import com.privotix.unityplugin.IExtractCallback;
import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.Utils;
import com.privotix.unityplugin.Z7Extractor;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.permission.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Plays the Unity engine's part: builds the activity the game runs in, forwards its results to
 * Permission as a Unity activity does, and calls each job's entry point. Run it with
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Without these overrides Permission never hears the outcome of a system dialog or of the
     * settings screen, so its requests would stay unanswered.
     */
    public static class UnityActivity extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            Permission.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        // Needed before StartExtract, whose output folder comes from this activity.
        UnityPlayer.currentActivity = activity;

        print("AddtionDexLoader.Load(addon.apk)");
        AddtionDexLoader.Load(activity, "addon.apk");
        // Load puts its copy in the app's data directory under the asset name.
        File copy = new File(activity.getApplicationInfo().dataDir, "addon.apk");
        print("  copy: " + copy + " (" + copy.length() + " bytes)");
        print("  recorded MD5: " + Utile.readFromFile(activity, "lastOutputApkFileMD5") + ", version: " + Utile.readFromFile(activity, "lastOutputApkVersion"));
        print("  NewMechanismError: " + AddtionDexLoader.getNewMechanismError(activity));

        print("Z7Extractor, LZMA version: " + Z7Extractor.JavaGetLzmaVersion());
        String out = new File(activity.getFilesDir(), "from-asset").getPath();
        // Runs on this thread and returns 0 on success. The callbacks print as they arrive.
        int ret = Z7Extractor.JavaExtractAsset(activity.getAssets(), "data.7z", out, new IExtractCallback() {
            public void onStart() { print("  onStart"); }
            public void onGetFileNum(int fileNum) { print("  onGetFileNum " + fileNum); }
            public void onProgress(String progress, long totalProgress) { print("  onProgress " + progress + " " + totalProgress); }
            public void onError(int code, String errorMsg) { print("  onError " + code + " " + errorMsg); }
            public void onSucceed() { print("  onSucceed"); }
        });
        print("  JavaExtractAsset -> " + ret + ", files in " + out + ": " + String.join(", ", new File(out).list()));
        // A one-element array lets the anonymous Handler set a flag that the loop below reads.
        final boolean[] finished = {false};
        Z7Extractor.StartExtract(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                print("  StartExtract message arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj);
                // Either a finished or an error message ends the wait.
                finished[0] = msg.arg1 == Z7Extractor.EXTRACT_MSG_FINISHED || msg.arg1 == Z7Extractor.EXTRACT_MSG_ERROR;
            }
        }, "data.7z");
        // Messages wait in the main looper's queue until Robolectric is told to run it. Idling it
        // every 20 ms delivers them, and the loop gives up after 10 seconds.
        for (long end = SystemClock.uptimeMillis() + 10000; !finished[0] && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The external files dir is the persistent data path when external storage is present, so
        // StartExtract's output is listed here.
        print("  persistent data path: " + String.join(", ", activity.getExternalFilesDir(null).list()));

        print("Utils: CheckEmulator " + Utils.CheckEmulator() + ", isRoot " + Utils.isRoot() + ", GetBluetoothState " + Utils.GetBluetoothState());
        // Copies into the from-asset folder, which is deleted a few lines below.
        print("  CopyAsset(addon.apk.md5) -> " + Utils.CopyAsset(activity.getAssets(), "addon.apk.md5", out, "addon.md5"));
        print("  jsonToMap -> " + Utils.jsonToMap(new JSONObject("{\"zone\":3,\"tags\":[\"a\",{\"b\":true}]}")));

        print("Utile: GetCPU " + Utile.GetCPU());
        Utile.SetSharedPreferences(activity, "server", "asia");
        // The unset key prints 0, the default string.
        print("  GetSharedPreferences(server) " + Utile.GetSharedPreferences(activity, "server") + ", (unset) " + Utile.GetSharedPreferences(activity, "unset"));
        print("  tryDeleteFile(addon.md5), exists after: " + deleteFile(out + "/addon.md5"));
        print("  tryDeleteDirectory(from-asset) -> " + Utile.tryDeleteDirectory("UnityHostExample", out) + ", exists after: " + new File(out).exists());

        print("Permission.requestWriteSettings, not yet allowed");
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies writing settings, so the request opens the settings screen instead
        // of answering.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        Permission.getInstance().requestWriteSettings(activity, isWritable -> print("  requestWriteSettings -> " + isWritable));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        print("  settings screen started: " + settings.intent.getAction() + "; the player allows it and goes back");
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // receiveResult calls the activity's onActivityResult, which forwards to Permission. The
        // op is already allowed by then, although the result code is RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        print("Permission.requestUserPermissions(CAMERA;RECORD_AUDIO)");
        Permission.getInstance().requestUserPermissions(activity, Manifest.permission.CAMERA + ";" + Manifest.permission.RECORD_AUDIO, new Permission.RequestCallback() {
            public void onFailed(String permissionResults) { print("  onFailed " + permissionResults); }
            public void onSuccess(String permissionResults) { print("  onSuccess " + permissionResults); }
            public void onShowRequestPermissionRationale(String permissionResults) { print("  onShowRequestPermissionRationale " + permissionResults); }
        });
        // Neither permission has been granted yet, so both are expected in this request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        print("  asked the system: code " + request.requestCode + ", " + String.join(";", request.requestedPermissions) + "; the player allows it");
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, which is PERMISSION_GRANTED for each entry. Calling the
        // activity's method goes through its override into Permission, as Android would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        print("MSDKUserInfoManager.setUserInfo2");
        MSDKUserInfoManager info = MSDKUserInfoManager.getInstance();
        info.setUserInfo2("acc-1", "role-7", "zone-3", "12", "2026-12-16", "300", "en", "DE");
        // Empty strings keep the earlier values, so only the zone changes, to zone-4.
        info.setUserInfo2("", "", "zone-4", "", "", "", "", "");
        print("  account " + info.getAccountId() + ", role " + info.getRoleId() + ", zone " + info.getZoneId() + ", level " + info.getLevel()
                + ", diamonds " + info.getCurrentDiamond() + ", language " + info.getGameLanguage() + ", country " + info.getUserCreateCountry());
    }

    /**
     * Returns whether the file still exists after tryDeleteFile, so false means it was removed.
     */
    private static boolean deleteFile(String path) {
        Utile.tryDeleteFile("UnityHostExample", path);
        return new File(path).exists();
    }
}
