package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs without Robolectric, so the native 7z library is missing, as on a device that lacks it.
 */
public class Z7ExtractorWithoutLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFailingNativeCallIsReportedAsAnError() {
        Z7ExtractorTest.Recorder recorder = new Z7ExtractorTest.Recorder();
        assertNotEquals(0, Z7Extractor.JavaExtractAsset(null, "data.7z", folder.getRoot().getPath(), recorder));
        assertEquals(1, recorder.calls.size());
        assertTrue(recorder.calls.get(0).startsWith("error -1 java.lang.UnsatisfiedLinkError"));
    }
}
