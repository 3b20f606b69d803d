/*
 * Maps lowercase file extensions to numeric media types in a static table filled once when the
 * class loads, then looks up a path's extension in it. Codes follow each list's order: mp3 is 1
 * and flac 10, mp4 is 21 and mkv 29.
 */
package com.mireto.common.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A file's media type from its extension: audio 1-10, video 21-29, images 31-37.
 */
public class MediaFile {
    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        String[] audio = {"mp3", "m4a", "wav", "amr", "awb", "wma", "ogg", "aac", "mka", "flac"};
        String[] video = {"mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "wmv", "asf", "mkv"};
        String[] image = {"jpg", "jpeg", "gif", "png", "bmp", "wbmp", "webp"};
        for (int i = 0; i < audio.length; i++) {
            TYPES.put(audio[i], new MediaFileType(1 + i));
        }
        for (int i = 0; i < video.length; i++) {
            TYPES.put(video[i], new MediaFileType(21 + i));
        }
        for (int i = 0; i < image.length; i++) {
            // The first two image extensions share a code: jpg and jpeg both get 31, then gif 32
            // and so on up to webp 36.
            TYPES.put(image[i], new MediaFileType(i == 0 ? 31 : 30 + i));
        }
    }

    /** null when the extension is not a known media type. */
    public static MediaFileType getFileType(String path) {
        // path must not be null. Only the last dot counts, so "a.tar.mp3" reads as mp3, and a dot
        // found only in a folder name yields a suffix with a slash that no entry matches.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Lowercasing with Locale.ROOT lets "PHOTO.JPG" find jpg whatever the device language.
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static class MediaFileType {
        private final int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getFileType() {
            return fileType;
        }
    }
}
