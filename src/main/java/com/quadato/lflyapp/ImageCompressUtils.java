/*
 * Re-encodes an image file as JPEG, lowering the quality until the output fits a size limit, and
 * writes the result as a new file beside the source.
 */
package com.quadato.lflyapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：压缩后另存为新文件
 */
public class ImageCompressUtils {

    private static final int MAX_SIZE = 100 * 1024;

    public static Uri compressBmpFromBmp(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality starts at 80 and drops by 10 while the output is over 100 KB, then stops at 10
        // even if still too large: 80, 70 … 10 is at most eight encodings.
        while (baos.size() > MAX_SIZE && quality > 10) {
            // The buffer is reset so each attempt replaces the previous bytes instead of adding to
            // them.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The millisecond timestamp gives each copy its own name in the source's folder.
        File file = new File(new File(path).getParent(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(baos.toByteArray());
        fos.close();
        return Uri.fromFile(file);
    }
}
