package com.mireto.common.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static String readFileAsString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Deletes the files in dir whose names match regex. */
    public static void deleteFilesByFilter(File dir, String regex) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().matches(regex)) {
                    file.delete();
                }
            }
        }
    }

    public static boolean writeStringToFile(String content, String dirPath, String fileName, boolean append) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName), append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a picture and its entry in the media store. */
    public static void deletePic(Context context, String path) {
        if (path == null) {
            return;
        }
        new File(path).delete();
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    /** Deletes a directory with everything in it. */
    public static void deleteDir(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public static void deleteDire(String path) {
        deleteDir(path);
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

    /** A new empty file for a camera shot, under DCIM/Camera. */
    public static File createTmpFile(Context context) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }
}
