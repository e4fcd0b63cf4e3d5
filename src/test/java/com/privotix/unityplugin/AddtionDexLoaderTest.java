/*
 * Exercises AddtionDexLoader.Load against the Robolectric app's assets. Load copies an asset APK
 * into the app's data directory, records the asset's MD5 and version through Utile's small files,
 * and stores an error note for the new mechanism. The tests cover whether an existing copy is
 * replaced, which depends on the recorded MD5 when an .md5 asset exists and on file size
 * otherwise. They also cover a missing asset.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddtionDexLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Path where Load is expected to put its copy: the app's data directory plus the asset name.
     */
    private File copy(String name) {
        return new File(context.getApplicationInfo().dataDir, name);
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Plants oldCopy as the existing copy, runs Load again and returns what is on disk afterwards,
     * so the caller can tell whether Load replaced it.
     */
    private byte[] loadOver(String name, byte[] oldCopy) throws IOException {
        Files.write(copy(name).toPath(), oldCopy);
        AddtionDexLoader.Load(context, name);
        return Files.readAllBytes(copy(name).toPath());
    }

    @Test
    public void loadCopiesApkRecordsItAndRemembersTheNewMechanismFailure() throws IOException {
        AddtionDexLoader.Load(context, "addon.apk");

        assertArrayEquals(asset("addon.apk"), Files.readAllBytes(copy("addon.apk").toPath()));
        assertEquals(new String(asset("addon.apk.md5")).trim(), Utile.readFromFile(context, "lastOutputApkFileMD5"));
        assertEquals("1.0", Utile.readFromFile(context, "lastOutputApkVersion"));
        // Under Robolectric the new mechanism fails on this first load, and Load keeps a non-empty
        // error text for it.
        assertFalse(AddtionDexLoader.getNewMechanismError(context).isEmpty());
    }

    @Test
    public void rememberedFailureKeepsTheNewMechanismOff() {
        // An error text that is already stored is left untouched by Load.
        Utile.writeToFile(context, "NewMechanismError", "earlier failure");
        AddtionDexLoader.Load(context, "addon.apk");
        assertEquals("earlier failure", AddtionDexLoader.getNewMechanismError(context));
    }

    @Test
    public void md5DecidesWhetherTheCopyIsReplaced() throws IOException {
        AddtionDexLoader.Load(context, "addon.apk");
        byte[] stale = "stale copy".getBytes();
        // The recorded MD5 still matches the asset's, so Load keeps even a copy whose bytes are
        // wrong.
        assertArrayEquals(stale, loadOver("addon.apk", stale));

        // A recorded MD5 that differs forces a fresh copy, after which the asset's MD5 is recorded
        // again.
        Utile.writeToFile(context, "lastOutputApkFileMD5", "00000000000000000000000000000000");
        assertArrayEquals(asset("addon.apk"), loadOver("addon.apk", stale));
        assertEquals(new String(asset("addon.apk.md5")).trim(), Utile.readFromFile(context, "lastOutputApkFileMD5"));
    }

    @Test
    public void withoutMd5AssetTheSizeDecides() throws IOException {
        AddtionDexLoader.Load(context, "plain.apk");
        // Without an .md5 asset, a zero-filled copy of the same size is kept and a copy of another
        // size is replaced. No MD5 is recorded, so it reads back as an empty string.
        byte[] sameSize = new byte[asset("plain.apk").length];
        assertArrayEquals(sameSize, loadOver("plain.apk", sameSize));
        assertArrayEquals(asset("plain.apk"), loadOver("plain.apk", "other size".getBytes()));
        assertEquals("", Utile.readFromFile(context, "lastOutputApkFileMD5"));
    }

    @Test
    public void missingAssetLoadsNothing() {
        // A missing asset leaves no copy behind and no error text.
        AddtionDexLoader.Load(context, "missing.apk");
        assertFalse(copy("missing.apk").exists());
        assertEquals("", AddtionDexLoader.getNewMechanismError(context));
    }
}
