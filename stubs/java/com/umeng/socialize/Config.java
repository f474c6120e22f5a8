// Plain stand-in for the Umeng social share SDK (not rebuilt): the progress dialog the app hands over;
// the stand-in closes it when it answers, as the SDK does.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;

    static void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
