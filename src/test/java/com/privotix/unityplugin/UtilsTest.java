/*
 * Robolectric tests of Utils: asset copying into a folder that doesn't exist yet, the Bluetooth
 * state code, emulator detection from Build fields, root detection on the test host, and
 * conversion of JSON into plain maps and lists.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void copyAssetCopiesAndFailsForAMissingOne() throws IOException {
        // The deep folder doesn't exist, so CopyAsset must create the missing parents itself.
        File dir = new File(application.getFilesDir(), "copied/deep");
        assertTrue(Utils.CopyAsset(application.getAssets(), "addon.apk.md5", dir.getPath(), "addon.md5"));
        try (InputStream in = application.getAssets().open("addon.apk.md5")) {
            assertEquals(new String(in.readAllBytes()), new String(Files.readAllBytes(new File(dir, "addon.md5").toPath())));
        }
        // A missing asset gives false rather than an exception.
        assertFalse(Utils.CopyAsset(application.getAssets(), "missing.txt", dir.getPath(), "missing.txt"));
    }

    @Test
    public void bluetoothStateFollowsAdapterPermissionAndProfiles() {
        // Codes traced: a disabled adapter gives -1. An enabled adapter without BLUETOOTH_CONNECT
        // gives -2. With the permission, the headset profile's connection state comes back: 0
        // (STATE_DISCONNECTED) at first, then STATE_CONNECTED (2).
        assertEquals(-1, Utils.GetBluetoothState());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(-2, Utils.GetBluetoothState());

        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(0, Utils.GetBluetoothState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        assertEquals(BluetoothProfile.STATE_CONNECTED, Utils.GetBluetoothState());
    }

    @Test
    public void emulatorBuildFieldsAreComparedByValue() {
        // Bootloader, serial and board are set to phone-like values, so no Build field matches an
        // emulator marker.
        ReflectionHelpers.setStaticField(Build.class, "BOOTLOADER", "u-boot");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M1234");
        ShadowBuild.setBoard("msm8998");
        assertFalse(Utils.CheckEmulatorBuild(application));

        // new String makes a separate object, so this passes only if Utils compares the text with
        // equals rather than by reference.
        ShadowBuild.setHardware(new String("goldfish"));
        assertTrue(Utils.CheckEmulatorBuild(application));
    }

    @Test
    public void noRootOnThisHost() {
        // Expects no sign of root on the machine running the tests.
        assertFalse(Utils.isRoot());
    }

    @Test
    public void jsonToMapTurnsNestedObjectsAndArraysIntoMapsAndLists() throws Exception {
        // JSON numbers stay Integer, nested objects become Maps and arrays become Lists, and the
        // conversion recurses into objects inside arrays too.
        Map<String, Object> map = Utils.jsonToMap(new JSONObject("{\"zone\":3,\"role\":{\"name\":\"Ann\",\"tags\":[\"a\",{\"b\":true}]}}"));

        assertEquals(3, map.get("zone"));
        Map<?, ?> role = (Map<?, ?>) map.get("role");
        assertEquals("Ann", role.get("name"));
        assertEquals(List.of("a", Map.of("b", true)), role.get("tags"));
    }
}
