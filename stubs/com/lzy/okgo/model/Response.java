/*
 * Stand-in for OkGo's Response (com.lzy.okgo), which no registry here serves.
 */
package com.lzy.okgo.model;

public class Response<T> {

    private T body;

    public T body() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
