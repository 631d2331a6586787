package com.jalralor.snacks.utils;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtils {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
