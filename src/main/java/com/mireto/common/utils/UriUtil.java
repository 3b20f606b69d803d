/*
 * Maps a Uri to a file path: file Uris give their path, document Uris are looked up by id in the
 * matching media store collection, and any other Uri is queried directly for its DATA column.
 */
package com.mireto.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a file:, media store or media document Uri.
 */
public class UriUtil {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A media document id reads "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // The part before ":" picks the collection; anything other than video or audio falls
            // to images.
            Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The id is the last segment, so "image:42" queries _ID = 42; an id with no ":" is
            // used whole.
            return query(context, content, MediaStore.MediaColumns._ID + "=?", new String[]{split[split.length - 1]});
        }
        return query(context, uri, null, null);
    }

    private static String query(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Returns null when the cursor is null or has no row; try-with-resources closes the
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
