/*
 * Uploads local files by handing a list of paths to UpLoadUtil.uploadPictures. The SDFile variant
 * first collects each file's path, in list order.
 */
package com.mireto.parent.util;

import android.content.Context;

import com.mireto.common.utils.UpLoadUtil;
import com.mireto.parent.entity.SDFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files in order; the ids arrive as a ResListEvent.
 */
public class FileUpLoad {

    public static void uploadStringFiles(Context context, List<String> paths) {
        UpLoadUtil.uploadPictures(context, paths);
    }

    public static void uploadSDFiles(Context context, List<SDFile> files) {
        // An empty list gives an empty path list, which is still passed on.
        List<String> paths = new ArrayList<>();
        for (SDFile file : files) {
            paths.add(file.getPath());
        }
        UpLoadUtil.uploadPictures(context, paths);
    }
}
