/*
 * Stand-in for OkGo's Request (com.lzy.okgo), which no registry here serves: execute() runs a real
 * HTTP GET on a thread of its own and calls the callback back on the main thread: onStart, then
 * downloadProgress as the body arrives, then onSuccess or onError.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.net.HttpURLConnection;
import java.net.URL;

public class Request<T, R extends Request> {

    private final String url;

    public Request(String url) {
        this.url = url;
    }

    /** Marks the request for cancelling; nothing here cancels, so the tag is not kept. */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response = new Response<>();
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() >= 400) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    response.setBody(callback.convertResponse(conn, main));
                    conn.disconnect();
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(response);
                        } else {
                            // onError gets a Response holding no exception or status code, unlike
                            // OkGo, whose Response carries both.
                            callback.onError(response);
                        }
                    }
                });
            }
        }).start();
    }
}
