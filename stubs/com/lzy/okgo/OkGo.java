/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: a small replacement with the
 * members the app calls. OkGo.get(url) makes a GET request; see request.base.Request.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
