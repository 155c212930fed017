/*
 * Stand-in for OkGo's AbsCallback (com.lzy.okgo), which no registry here serves: the callbacks a
 * request calls on the main thread, and convertResponse, which turns the body into T off it.
 */
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.net.HttpURLConnection;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    public abstract T convertResponse(HttpURLConnection conn, Handler main) throws Exception;
}
