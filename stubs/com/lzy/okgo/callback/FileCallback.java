/*
 * Stand-in for OkGo's FileCallback (com.lzy.okgo), which no registry here serves: writes the body
 * under fileName in external storage's public Download folder, reports the progress on the main
 * thread, and hands over the File.
 */
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class FileCallback extends AbsCallback<File> {

    private final String fileName;

    public FileCallback(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(HttpURLConnection conn, Handler main) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, fileName);
        long total = conn.getContentLengthLong();
        long current = 0;
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            final Progress progress = new Progress();
            progress.currentSize = current;
            progress.totalSize = total > 0 ? total : current;
            main.post(new Runnable() {
                @Override
                public void run() {
                    downloadProgress(progress);
                }
            });
        }
        out.close();
        in.close();
        return file;
    }
}
