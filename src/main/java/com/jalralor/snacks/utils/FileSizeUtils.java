package com.jalralor.snacks.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or a whole folder as readable text (B, KB, MB, GB).
 */
public class FileSizeUtils {

    /**
     * Size of the file, or of everything under the folder, at path; "0B" when there is nothing.
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatFileSize(getSize(new File(path)));
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            // listFiles returns null for a folder it cannot read; that folder then counts as 0.
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        // length() is 0 for a path that does not exist, so a missing path gives "0B".
        return file.length();
    }

    private static String formatFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1 KB the bytes are shown whole, e.g. 512B. Above that, two decimals are used: 1536
        // gives 1.50KB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }
}
