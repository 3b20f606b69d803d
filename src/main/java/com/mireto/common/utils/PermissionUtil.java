/*
 * Each public method names the set of permissions one feature uses and passes it to request.
 * request checks each permission against the activity and asks the system only for those not yet
 * granted. A false return means a dialog is pending, so the caller has to wait for the result
 * callback carrying the same request code before it continues.
 */
package com.mireto.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request answers true when all its permissions are granted; otherwise it asks for the
 * missing ones with the given code, and the answer arrives in onRequestPermissionsResult.
 */
public class PermissionUtil {

    public static boolean requestReadPhoneStatePermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.READ_PHONE_STATE);
    }

    /** Downloading the update needs the storage. */
    public static boolean requestInstallApkPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestPicturePermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestVideoPermissions(Activity activity, int requestCode) {
        // The video request bundles camera, microphone and storage writes; it answers true only
        // once all three are held.
        return request(activity, requestCode, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestCameraPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestScanPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.CAMERA);
    }

    public static boolean requestRecordAudioPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean request(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Granted permissions are dropped, so the dialog lists only what is missing. Example:
            // with the camera granted and storage not, requestCameraPermissions asks for storage
            // alone and returns false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // requestPermissions returns at once and the dialog appears asynchronously, so this false
        // means the permission is not yet held, not that the user refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
