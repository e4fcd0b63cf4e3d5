/*
 * Robolectric tests of Utile's helpers: string SharedPreferences with a default, the CPU
 * description, and recursive and single-file deletion under the app's files directory.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtileTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sharedPreferencesRoundTripWithDefaultZero() {
        // An unset key reads back as the string 0, not null or empty.
        assertEquals("0", Utile.GetSharedPreferences(context, "server"));
        Utile.SetSharedPreferences(context, "server", "asia", true);
        // The getter must still find the stored value when it is given a null context.
        assertEquals("asia", Utile.GetSharedPreferences(null, "server"));
    }

    @Test
    public void cpuEndsWithHardware() {
        // Only the suffix is checked: an ampersand followed by Build.HARDWARE.
        assertTrue(Utile.GetCPU().endsWith("&" + Build.HARDWARE));
    }

    @Test
    public void tryDeleteDirectoryRemovesANestedTree() throws IOException {
        File root = new File(context.getFilesDir(), "tree");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/c.txt").toPath(), "c".getBytes());
        Files.write(new File(root, "d.txt").toPath(), "d".getBytes());

        // A null tag is accepted. True means the whole tree, with two files and two nested
        // folders, was removed.
        assertTrue(Utile.tryDeleteDirectory(null, root.getPath()));
        assertFalse(root.exists());
    }

    @Test
    public void tryDeleteFileRemovesAFileAndLeavesAMissingOneAlone() throws IOException {
        File file = new File(context.getFilesDir(), "old.txt");
        Files.write(file.toPath(), "old".getBytes());

        Utile.tryDeleteFile("test", file.getPath());
        assertFalse(file.exists());
        // Deleting a file that no longer exists must neither throw nor create anything.
        Utile.tryDeleteFile("test", file.getPath());
        assertFalse(file.exists());
    }
}
