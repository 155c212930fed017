/*
 * Stand-in for OkGo's Progress (com.lzy.okgo), which no registry here serves: bytes so far and bytes
 * in all.
 */
package com.lzy.okgo.model;

public class Progress {

    public long currentSize;
    public long totalSize;

    @Override
    public String toString() {
        return "Progress{currentSize=" + currentSize + ", totalSize=" + totalSize + "}";
    }
}
