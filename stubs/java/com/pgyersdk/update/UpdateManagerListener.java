// Plain stand-in for the Pgyer SDK (not rebuilt): the result of the update check. The result string
// is the JSON of an AppBean.
package com.pgyersdk.update;

import com.google.gson.Gson;
import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        return new Gson().fromJson(result, AppBean.class);
    }
}
