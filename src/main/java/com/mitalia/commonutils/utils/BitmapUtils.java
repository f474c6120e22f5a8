/*
 * bitmapToByte compresses to JPEG and byteToBase64String encodes any bytes, so chaining the two
 * turns a Bitmap into a Base64 string. imageFileToBase64String reads a file's raw bytes and hands
 * them to the same encoder. Each method returns null for null input.
 */
package com.mitalia.commonutils.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片与字节/Base64 的转换. Base64 is written without line breaks.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 of 100; the returned bytes are a JPEG stream whatever format the bitmap
        // came from.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static String byteToBase64String(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The file's bytes as Base64, or null when it can't be read.
     */
    public static String imageFileToBase64String(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file length only sets the buffer's starting capacity; the loop reads until -1,
            // so the result holds every byte read.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return byteToBase64String(out.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "read " + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
