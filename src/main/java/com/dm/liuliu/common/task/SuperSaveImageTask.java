/*
 * Writes a byte array to a fixed-name file in the public Pictures directory on a background
 * thread, then toasts the result. saveToDirct makes sure the directory exists, writes the first
 * array as-is with no encoding, and returns success or failure text. onPostExecute shows that text
 * through ToastHelper. suffix() is a chaining setter meant to be called before execute().
 */
package com.dm.liuliu.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ToastHelper;
import com.mitalia.commonutils.utils.Log;

import java.io.File;
import java.io.FileOutputStream;

public class SuperSaveImageTask extends AsyncTask<byte[], Void, String> {

    private static final String DEFAULT_FILE_PATH = "SaveData";
    Context context;
    private String suffix;

    public SuperSaveImageTask(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SuperSaveImageTask suffix(String suffix) {
        this.suffix = suffix;
        return this;
    }


    @Override
    protected String doInBackground(byte[]... params) {
        return saveToDirct(params);
    }


    protected String saveToDirct(byte[]... params) {
        String string;
        try {
            String result = context.getResources().getString(R.string.save_picture_failed);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            File file = new File(path);
            if (file != null) {
                // An existing path must be a directory, and a missing one must be creatable;
                // either failure throws and ends in the catch below.
                if (file.exists()) {
                    if (!file.isDirectory()) {
                        throw new IllegalStateException("" + file.getAbsolutePath() + " already exists and is not a directory");
                    }
                } else if (!file.mkdirs()) {
                    throw new IllegalStateException("Unable to create directory: " + file.getAbsolutePath());
                }
            } else {
                throw new IllegalStateException("Failed to get external storage public directory");
            }
            // The name never changes, so each save truncates and replaces the previous file's
            // content.
            File fullFile = new File(path, "nidaye" + ".jpg");
            Log.d("fullFile path=" + fullFile.getPath());
            if (!fullFile.exists()) {
                fullFile.createNewFile();
            }
            String filePath = fullFile.getPath();
            FileOutputStream fos = new FileOutputStream(fullFile);
            try {
                fos.write(params[0]);
                fos.flush();
            } finally {
                // Closed in finally so the descriptor is released even when write fails.
                fos.close();
            }

            // The success text is formatted with the Pictures directory path.
            result = context.getResources().getString(R.string.save_picture_success, file.getAbsolutePath());
            Log.d("创建路径：" + path);

            string = result;
        } catch (Exception e) {
            // Any exception yields the failure text, and that is what onPostExecute receives.
            string = context.getResources().getString(R.string.save_picture_failed);
        }
        return string;

    }


    @Override
    protected void onPostExecute(String result) {
        ToastHelper.getInstance(context).showToast(result);
    }
}
