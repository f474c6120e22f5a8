// Plain stand-in for the Pgyer SDK (not rebuilt): the update check. There is no Pgyer service; the
// published version comes from system properties:
//   pgyer.update.versionCode  version code of the published build
//   pgyer.update.versionName  its version name (used alone when no versionCode is set)
//   pgyer.update.url          where the APK is downloaded from (required)
//   pgyer.update.notes        release notes (optional)
// When they name a version newer than the installed one the listener gets onUpdateAvailable with the
// AppBean JSON, otherwise onNoUpdateAvailable; both on the main thread.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pgyersdk.javabean.AppBean;

public class PgyUpdateManager {

    public static void register(final Activity activity, final UpdateManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String code = System.getProperty("pgyer.update.versionCode", "");
                String name = System.getProperty("pgyer.update.versionName", "");
                String url = System.getProperty("pgyer.update.url", "");
                String notes = System.getProperty("pgyer.update.notes", "");
                PackageInfo installed;
                try {
                    installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                boolean newer;
                if (!TextUtils.isEmpty(code)) {
                    newer = Long.parseLong(code.trim()) > installed.versionCode;
                } else {
                    newer = !TextUtils.isEmpty(name) && compareVersionNames(name, installed.versionName) > 0;
                }
                if (newer && !TextUtils.isEmpty(url)) {
                    listener.onUpdateAvailable(new Gson().toJson(new AppBean(code, name, notes, url)));
                } else {
                    listener.onNoUpdateAvailable();
                }
            }
        });
    }

    /** 按点分的数字段比较版本名，如 1.0.0.08.10 > 1.0.0.08.06 */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? parsePart(pa[i]) : 0;
            long y = i < pb.length ? parsePart(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
