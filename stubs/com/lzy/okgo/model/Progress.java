/*
 * Stand-in for OkGo's Progress (com.lzy.okgo), which no registry here serves: bytes so far, bytes
 * in all and bytes a second.
 */
package com.lzy.okgo.model;

public class Progress {

    public long currentSize;
    public long totalSize;
    public long speed;

    @Override
    public String toString() {
        return "Progress{currentSize=" + currentSize + ", totalSize=" + totalSize + ", speed=" + speed + "}";
    }
}
