package com.privotix.unityplugin.shadows;

import android.content.res.AssetManager;

import com.privotix.unityplugin.IExtractCallback;
import com.privotix.unityplugin.Z7Extractor;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the native 7z library behind Z7Extractor's native methods, which can't be had
 * here. A Robolectric shadow that extracts for real through Apache commons-compress and calls the
 * callback as the library does: onStart, onGetFileNum, onProgress per entry, then onSucceed and 0,
 * or onError and the same non-zero code.
 */
@Implements(Z7Extractor.class)
public class ShadowZ7Extractor {
    static final int ERROR_ARCHIVE = 1;

    @Implementation
    protected static int ExtractAsset(AssetManager assetManager, String sFileName, String sOutputDir, IExtractCallback callback, long dwInBufSize) {
        callback.onStart();
        try (InputStream in = assetManager.open(sFileName);
             SevenZFile archive = SevenZFile.builder().setSeekableByteChannel(new SeekableInMemoryByteChannel(in.readAllBytes())).get()) {
            return extract(archive, sOutputDir, callback);
        } catch (IOException e) {
            callback.onError(ERROR_ARCHIVE, e.toString());
            return ERROR_ARCHIVE;
        }
    }

    @Implementation
    protected static int ExtractFile(String fileName, String sOutputDir, IExtractCallback callback, long dwInBufSize) {
        callback.onStart();
        try (SevenZFile archive = SevenZFile.builder().setFile(fileName).get()) {
            return extract(archive, sOutputDir, callback);
        } catch (IOException e) {
            callback.onError(ERROR_ARCHIVE, e.toString());
            return ERROR_ARCHIVE;
        }
    }

    /**
     * This shadow reports the commons-compress version read from its Maven pom.properties, whereas
     * the native library reports its own LZMA SDK version.
     */
    @Implementation
    protected static String GetLzmaVersion() {
        Properties pom = new Properties();
        try (InputStream in = SevenZFile.class.getResourceAsStream("/META-INF/maven/org.apache.commons/commons-compress/pom.properties")) {
            pom.load(in);
        } catch (IOException e) {
            return "";
        }
        return "commons-compress " + pom.getProperty("version");
    }

    private static int extract(SevenZFile archive, String outputDir, IExtractCallback callback) throws IOException {
        int fileNum = 0;
        for (SevenZArchiveEntry ignored : archive.getEntries()) {
            fileNum++;
        }
        callback.onGetFileNum(fileNum);

        long written = 0;
        byte[] buf = new byte[8192];
        SevenZArchiveEntry entry;
        while ((entry = archive.getNextEntry()) != null) {
            File target = new File(outputDir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = archive.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        written += len;
                    }
                }
            }
            callback.onProgress(entry.getName(), written);
        }
        callback.onSucceed();
        return 0;
    }
}
