/*
 * Runs each download request on the IntentService worker thread, one at a time, and hands the
 * outcome back through a process-local broadcast. onCreate registers DownloadCompleteReceiver for
 * the completion action and onDestroy unregisters it, so the receiver is registered for as long as
 * the service exists. onHandleIntent picks the target folder from the action, calls download, then
 * broadcasts the action, the absolute file path and a success flag. The receiver branches on that
 * action to start the package installer or to report the saved picture.
 */
package com.dm.liuliu.common.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ToastHelper;
import com.mitalia.commonutils.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file over plain HTTP on the service's worker thread.
 * Action "downloadApk": the new version's APK, then the system installer is offered.
 * Action "downloadFile": a picture, saved into the public Pictures folder.
 * Both take the extras "fileName" and "url"; the result reaches DownloadCompleteReceiver on the
 * main thread.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "huazhe";
    /**
     * Used both by the IntentFilter in onCreate and by the result intent in onHandleIntent; the
     * two must stay equal for the receiver to see results.
     */
    private static final String ACTION_COMPLETE = "downloadComplete";

    private DownloadCompleteReceiver receiver;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new DownloadCompleteReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ACTION_COMPLETE));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without an action, does nothing and no result is broadcast.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        File dir;
        switch (intent.getAction()) {
            case "downloadApk":
                // the app's own external folder: no storage permission, shared through FileProvider
                dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                break;
            case "downloadFile":
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                break;
            default:
                return;
        }
        // fileName is taken as a path relative to the chosen folder, e.g. "a.jpg" for downloadFile
        // gives Pictures/a.jpg.
        File file = new File(dir, intent.getStringExtra("fileName"));
        boolean success = download(intent.getStringExtra("url"), file);

        Intent result = new Intent(ACTION_COMPLETE);
        result.putExtra("type", intent.getAction());
        result.putExtra("filePath", file.getAbsolutePath());
        result.putExtra("success", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Returns true only after the whole body is written and flushed; any exception, including a
     * non-2xx reply or a malformed URL, is logged, the file is deleted and false is returned.
     */
    private boolean download(String url, File file) {
        OutputStream out = null;
        Response response = null;
        try {
            // The mkdirs result is not checked; if the folder still does not exist, the
            // FileOutputStream constructor throws and the catch reports failure.
            file.getParentFile().mkdirs();
            response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // isSuccessful covers codes 200 to 299; e.g. a 404 becomes IOException("HTTP 404") and
            // takes the failure path.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // read may fill fewer than 8192 bytes and returns -1 at end of stream; only count
            // bytes are written each time.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            // Runs for every failure, including ones raised before the file was opened, so a file
            // already at this path is removed too.
            file.delete();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            // Closing the response releases its body stream and connection, which is why the
            // InputStream is not closed separately.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Handles a finished download on the main thread: offers the APK to the installer, or tells
     * the user where the picture was saved.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);
            File file = new File(intent.getStringExtra("filePath"));
            if ("downloadApk".equals(intent.getStringExtra("type"))) {
                if (success) {
                    installApk(context, file);
                } else {
                    ToastHelper.getInstance(context).showToast(R.string.download_apk_failed);
                }
            } else if (success) {
                // lets galleries list the new picture
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                ToastHelper.getInstance(context).showToast(
                        context.getString(R.string.save_picture_success, file.getAbsolutePath()));
            } else {
                ToastHelper.getInstance(context).showToast(R.string.save_picture_failed);
            }
        }

        private void installApk(Context context, File file) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // From Android 7 a file:// uri may not leave the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // authority is configured for the file's folder.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // Needed because this context is the receiver's, not an activity, and starting an
            // activity from a non-activity context requires a new task.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
