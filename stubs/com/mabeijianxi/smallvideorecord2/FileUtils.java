// Stand-in for small-video-record2's FileUtils: file size and directory removal.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {

    /** Bytes; 0 when there is no such file. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
