/*
 * Tests Z7Extractor against a three-entry 7z asset. It covers the synchronous JavaExtractAsset and
 * JavaExtractFile calls with an IExtractCallback, error code 999 for bad paths, and the version
 * string. It also covers the asynchronous StartExtract, which reports through Handler messages and
 * extracts into the persistent data path of UnityPlayer.currentActivity.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Z7ExtractorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records each callback as a short string, so a whole run can be compared with one list. The
     * test that runs without Robolectric reuses it.
     */
    static class Recorder implements IExtractCallback {
        final List<String> calls = new ArrayList<>();

        public void onStart() { calls.add("start"); }
        public void onGetFileNum(int fileNum) { calls.add("files " + fileNum); }
        public void onProgress(String progress, long totalProgress) { calls.add(progress + " " + totalProgress); }
        public void onError(int code, String errorMsg) { calls.add("error " + code + " " + errorMsg); }
        public void onSucceed() { calls.add("done"); }
    }

    /**
     * Progress names each entry with a running byte total: 0 after the docs folder, 15 after the
     * 15-byte readme, and 39 after the 24-byte hello.txt.
     */
    private static final List<String> EXTRACTED = List.of("start", "files 3", "docs 0", "docs/readme.txt 15", "hello.txt 39", "done");

    private void assertExtracted(File dir) throws IOException {
        assertEquals("Read me first.\n", new String(Files.readAllBytes(new File(dir, "docs/readme.txt").toPath())));
        assertEquals("Hello from the archive.\n", new String(Files.readAllBytes(new File(dir, "hello.txt").toPath())));
    }

    @Test
    public void extractAssetCallsBackInOrder() throws IOException {
        File out = new File(context.getFilesDir(), "asset-out");
        Recorder recorder = new Recorder();
        // 0 means the extraction succeeded.
        assertEquals(0, Z7Extractor.JavaExtractAsset(context.getAssets(), "data.7z", out.getPath(), recorder));
        assertEquals(EXTRACTED, recorder.calls);
        assertExtracted(out);
    }

    @Test
    public void extractFileCallsBackInOrder() throws IOException {
        // The asset is copied to a real file first, because JavaExtractFile takes a file system
        // path.
        File archive = new File(context.getFilesDir(), "data.7z");
        try (InputStream in = context.getAssets().open("data.7z")) {
            Files.copy(in, archive.toPath());
        }
        File out = new File(context.getFilesDir(), "file-out");
        Recorder recorder = new Recorder();
        assertEquals(0, Z7Extractor.JavaExtractFile(archive.getPath(), out.getPath(), recorder));
        assertEquals(EXTRACTED, recorder.calls);
        assertExtracted(out);
    }

    @Test
    public void badPathsGive999() {
        String out = context.getFilesDir().getPath();
        Recorder recorder = new Recorder();
        // An empty asset name and a missing archive file each give 999 and a single onError, with
        // no onStart before it, so the path is checked before extraction begins.
        assertEquals(999, Z7Extractor.JavaExtractAsset(context.getAssets(), "", out, recorder));
        assertEquals(999, Z7Extractor.JavaExtractFile(out + "/missing.7z", out, recorder));
        assertEquals(List.of("error 999 File Path Error!", "error 999 File Path Error!"), recorder.calls);
    }

    @Test
    public void lzmaVersionComesFromTheLibrary() {
        // Only checks that the version text contains a dotted number.
        assertTrue(Z7Extractor.JavaGetLzmaVersion().matches(".*\\d+\\.\\d+.*"));
    }

    /**
     * Runs StartExtract and collects its messages until one carries EXTRACT_MSG_FINISHED or
     * EXTRACT_MSG_ERROR in arg1.
     */
    private List<Message> startExtract(String asset) throws InterruptedException {
        LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
        // Overriding sendMessageAtTime captures each message as it is sent, from whatever thread,
        // without running the main looper. A copy is stored instead of the message itself.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                queue.add(Message.obtain(msg));
                return true;
            }
        };
        Z7Extractor.StartExtract(handler, asset);
        List<Message> messages = new ArrayList<>();
        Message msg;
        do {
            // Each wait is capped at 10 seconds. A timeout yields null, which then fails the arg1
            // check.
            msg = queue.poll(10, TimeUnit.SECONDS);
            messages.add(msg);
        } while (msg.arg1 != Z7Extractor.EXTRACT_MSG_FINISHED && msg.arg1 != Z7Extractor.EXTRACT_MSG_ERROR);
        return messages;
    }

    @Test
    public void startExtractSendsMessagesAndFillsThePersistentDataPath() throws Exception {
        // StartExtract writes into DeviceEnvironment's persistent data path, which is derived from
        // UnityPlayer.currentActivity, so an activity must be set first.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> messages = startExtract("data.7z");

        // Six messages: start, file count with arg2 = 3, one progress per entry with the entry
        // name in obj, then finished.
        assertEquals(6, messages.size());
        assertEquals(Z7Extractor.EXTRACT_MSG_START, messages.get(0).arg1);
        assertEquals(Z7Extractor.EXTRACT_MSG_FILE_NUM, messages.get(1).arg1);
        assertEquals(3, messages.get(1).arg2);
        assertEquals(Z7Extractor.EXTRACT_MSG_PROGRESS, messages.get(4).arg1);
        assertEquals("hello.txt", messages.get(4).obj);
        assertEquals(Z7Extractor.EXTRACT_MSG_FINISHED, messages.get(5).arg1);
        assertExtracted(new File(DeviceEnvironment.GetPersistentAssetsDataPath()));

        // An asset that is not a 7z archive ends with an ERROR message whose text ends with the
        // extractor's code 1.
        messages = startExtract("addon.apk.md5");
        Message last = messages.get(messages.size() - 1);
        assertEquals(Z7Extractor.EXTRACT_MSG_ERROR, last.arg1);
        assertTrue(((String) last.obj).endsWith("ErrorCode: 1"));
    }
}
