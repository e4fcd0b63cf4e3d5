package com.privotix.unityplugin;

import java.io.File;
import java.io.IOException;

public class DirectoryUtil {

    /**
     * Deletes the file or folder and everything under it. Throws when something is left, so the
     * caller can try again.
     */
    public static void DeleteDirectory(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteDirectory(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("DeleteDirectory, can't delete: " + file.getAbsolutePath());
        }
    }
}
