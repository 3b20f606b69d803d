// Stand-in for OkGo 3's FileCallback: saves the body as <external storage>/download/<name>.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileName;

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/download/");
        dir.mkdirs();
        // Used as given; OkGo derives a name from the response when it is empty.
        File file = new File(dir, destFileName);
        Handler handler = new Handler(Looper.getMainLooper());
        long total = response.body().contentLength();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                // Posted for each chunk; OkGo spaces updates out in time.
                final Progress p = new Progress();
                p.currentSize = current;
                p.totalSize = total;
                p.fraction = total > 0 ? (float) current / total : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(p);
                    }
                });
            }
        }
        return file;
    }
}
