/*
 * Saves one bitmap as a JPEG on a background thread and then shows the outcome as a toast.
 * doInBackground writes the first bitmap to the public Downloads directory under a millisecond
 * timestamp name and asks the media scanner to index it. It returns localized success or failure
 * text, which onPostExecute hands to ToastHelper on the UI thread. saveToMediaStore inserts into
 * the MediaStore instead, but doInBackground does not call it.
 */
package com.dm.liuliu.common.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ToastHelper;
import com.mitalia.commonutils.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

    private static final String DEFAULT_FILE_PATH = "/liuliu/saveimage";
    Context context;

    public SaveImageTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        // Only the direct-file path runs here; the returned string becomes onPostExecute's
        // argument.
        return saveToDirct(params);
    }

    protected String saveToMediaStore(Bitmap... params) {
        // Starts as the failure text, so a null uri from insertImage leaves it unchanged.
        String result = context.getResources().getString(R.string.save_picture_failed);
        Bitmap bitmap = params[0];
        String filename = new Date().getTime() + ".jpg";
        String uri;
        uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, filename, "");
        if (uri != null) {
            result = context.getResources().getString(R.string.save_picture_success, Uri.parse(uri).getPath());
        }
        return result;
    }

    protected String saveToDirct(Bitmap... params) {
        String result = context.getResources().getString(R.string.save_picture_failed);
        try {
            // The file name is epoch milliseconds, e.g. 1234567890123.jpg, placed directly in the
            // Downloads root.
            File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + new Date().getTime() + ".jpg");
            FileOutputStream outStream = new FileOutputStream(imageFile);
            try {
                Bitmap image = params[0];
                image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            } finally {
                // Closing in finally releases the stream even if compress throws; that exception
                // then reaches the catch below and the failure text is kept.
                outStream.close();
            }
            result = context.getResources().getString(R.string.save_picture_success, imageFile.getAbsolutePath());
            // The scan broadcast lets media apps see the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imageFile));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("saveToDirct error", e);
        }
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        ToastHelper.getInstance(context).showToast(result);
    }
}
