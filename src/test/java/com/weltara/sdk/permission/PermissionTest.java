/*
 * Tests Permission's request flow on a Robolectric activity. Permissions go in as one
 * semicolon-separated string. Results reach the callback as name|code pairs joined by semicolons,
 * with 0 for granted and -1 for denied. Denied permissions are asked of the system with request
 * code 10001, and a rationale can be reported instead of asking. The write-settings request opens
 * the system settings screen with request code 99001. The outcome from the system reaches
 * Permission only through its static onRequestPermissionsResult and onActivityResult, which the
 * tests call directly.
 */
package com.weltara.sdk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Records each callback with its result string, so both order and content can be compared.
     */
    private final Permission.RequestCallback callback = new Permission.RequestCallback() {
        public void onFailed(String permissionResults) { events.add("failed " + permissionResults); }
        public void onSuccess(String permissionResults) { events.add("success " + permissionResults); }
        public void onShowRequestPermissionRationale(String permissionResults) { events.add("rationale " + permissionResults); }
    };

    private void assertRequested(String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    @Test
    public void grantedPermissionsSucceedAtOnce() {
        shadowOf(activity).grantPermissions(CAMERA, AUDIO);
        Permission.getInstance().requestUserPermissions(activity, CAMERA + ";" + AUDIO, callback);
        // Both permissions are already granted, so each is reported with 0 and the system is never
        // asked.
        assertEquals(List.of("success " + CAMERA + "|0;" + AUDIO + "|0"), events);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionIsRequestedAndTheForwardedResultReported() {
        shadowOf(activity).grantPermissions(CAMERA);
        Permission.getInstance().requestUserPermissions(activity, CAMERA + ";" + AUDIO, callback);
        // Only the permission still missing is asked for.
        assertRequested(AUDIO);
        // Forwarded by hand, as an activity would do it. Granting AUDIO gives success with
        // AUDIO|0.
        Permission.onRequestPermissionsResult(10001, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        Permission.getInstance().requestUserPermissions(activity, AUDIO, callback);
        // Only the pending request's permission is reported. CAMERA in the forwarded arrays is
        // dropped, and AUDIO's -1 makes this request fail.
        Permission.onRequestPermissionsResult(10001, new String[]{CAMERA, AUDIO}, new int[]{0, -1});
        assertEquals(List.of("success " + AUDIO + "|0", "failed " + AUDIO + "|-1"), events);
    }

    @Test
    public void rationaleIsShownBeforeTheSystemIsAsked() {
        // With setShowRationale on and Android advising a rationale, the callback gets the
        // rationale with -1, and the system isn't asked until
        // requestPermissionsAfterShowRationale.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Permission.getInstance().setShowRationale(true);
        Permission.getInstance().requestUserPermissions(activity, CAMERA, callback);
        assertEquals(List.of("rationale " + CAMERA + "|-1"), events);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Permission.getInstance().requestPermissionsAfterShowRationale(activity, CAMERA);
        assertRequested(CAMERA);
        // getInstance returns a shared object, so the flag is turned off again for the other
        // tests.
        Permission.getInstance().setShowRationale(false);
    }

    @Test
    public void emptyPermissionOrCancelledRequestFails() {
        // An empty string fails at once with an empty name and -1.
        Permission.getInstance().requestUserPermissions(activity, "", callback);

        Permission.getInstance().requestUserPermissions(activity, CAMERA, callback);
        // Empty result arrays, as when a request is cancelled, fail with an empty result string.
        Permission.onRequestPermissionsResult(10001, new String[0], new int[0]);
        assertEquals(List.of("failed |-1", "failed "), events);
    }

    /**
     * The WRITE_SETTINGS app op is what decides here whether the app may change system settings.
     */
    private void setCanWrite(boolean canWrite) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), canWrite ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void writeSettingsAnswersAtOnceOrAfterTheSettingsScreen() {
        List<Boolean> answers = new ArrayList<>();
        setCanWrite(true);
        // Already allowed, so the callback gets true at once and no screen is opened.
        Permission.getInstance().requestWriteSettings(activity, answers::add);

        setCanWrite(false);
        // Not allowed, so nothing is answered yet and the settings screen is started for a result
        // instead.
        Permission.getInstance().requestWriteSettings(activity, answers::add);
        assertEquals(List.of(true), answers);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
        assertEquals(99001, started.requestCode);

        setCanWrite(true);
        // After the screen returns, the answer follows the op, which is now allowed.
        Permission.onActivityResult(99001, Activity.RESULT_OK, null);
        assertEquals(List.of(true, true), answers);
    }
}
