// Plain stand-in for the Pgyer SDK (not rebuilt): crash reporting. There is no Pgyer service to upload
// to, so registering only notes that crashes stay in the log.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {
    public static void register(Context context) {
        Log.i("PgyCrashManager", "crash upload not available, crashes stay in the log: " + context.getPackageName());
    }
}
