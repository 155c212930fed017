/*
 * Stand-in for OkGo's StringCallback (com.lzy.okgo), which no registry here serves: the body as a
 * UTF-8 string.
 */
package com.lzy.okgo.callback;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(HttpURLConnection conn, Handler main) throws Exception {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Always UTF-8; OkGo honours the Content-Type charset.
        return out.toString("UTF-8");
    }
}
