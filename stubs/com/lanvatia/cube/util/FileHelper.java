// Stand-in for the lanvatia speech engine's FileHelper: the engine's files directory and the licence provision file copied there from the app's assets.
package com.lanvatia.cube.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /** Copies the asset of that name into the files directory unless it is there already; the app ships no provision file. */
    public static void extractProvisionOnce(Context context, String name) {
        File target = new File(getFilesDir(context), name);
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
        }
    }
}
