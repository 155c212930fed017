package com.quadato.lflyapp;

/**
 * data: URL 中 base64 数据的解码
 */
public class Base64 {

    public static byte[] decode(String data) {
        // DEFAULT accepts line breaks in the input. Malformed base64 throws
        // IllegalArgumentException.
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
