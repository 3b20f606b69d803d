package com.mireto.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.mireto.common.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    /** Thumbnails and compressed copies made here live in this folder of the app's cache. */
    private static final String DIR = "compress";

    /** Saves the bitmap as a JPEG named name + ".jpg" and answers its path, or null. */
    public static String bitmap2File(Bitmap bitmap, String name) {
        File dir = new File(MyApplication.getAppContext().getCacheDir(), DIR);
        dir.mkdirs();
        File file = new File(dir.getPath() + name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The media store id of the image at path, or null. */
    public static String getImageIdFromPath(ContentResolver resolver, String path) {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public static Bitmap getThumbnailsFromImageId(ContentResolver resolver, String imageId) {
        if (imageId == null) {
            return null;
        }
        return MediaStore.Images.Thumbnails.getThumbnail(resolver, Long.parseLong(imageId),
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /** The image at path, sampled down and cropped to width x height. */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1),
                options.outHeight / Math.max(height, 1)));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Deletes the thumbnails and compressed copies once they are uploaded. */
    public static void delCompressFile(Context context) {
        FileUtils.deleteDir(new File(context.getCacheDir(), DIR).getPath());
    }
}
