/*
 * Turns a Bitmap into JPEG data at quality 100, either as an in-memory byte array or as a file in
 * the app's cache directory.
 */
package com.mitalia.commonutils.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is compressed without scaling, so the array's size depends on the bitmap's
        // pixel size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as JPEG to fileName in the app's external cache dir (internal cache when
     * there is no external storage) and returns the file.
     */
    public static File saveFile(Context context, String fileName, Bitmap bitmap) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        // A write failure is only logged. The File is returned either way, so it may be missing,
        // empty or partly written.
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save " + file, e);
        } finally {
            // The stream is closed in finally so the file handle is released even when compress or
            // flush fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file;
    }
}
