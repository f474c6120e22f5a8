/*
 * Shows short toasts and reuses one Toast per helper, so repeated calls on the same helper replace
 * the text instead of queueing new toasts. getInstance builds a fresh helper on every call, so
 * this reuse holds only across calls on one returned instance.
 */
package com.dm.liuliu.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
    /**
     * Overwritten by every getInstance call; it is not a cached singleton.
     */
    private static ToastHelper toastHelper;
    private Context context;
    private Toast toast = null;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static ToastHelper getInstance(Context context) {
        toastHelper = new ToastHelper(context);
        return toastHelper;
    }

    public void showToast(int id) {
        if (context != null) {
            showToast(context.getResources().getString(id));
        }
    }

    public void showToast(String contentString) {
        // The first call creates the toast; later calls update its text and reset the duration.
        if (null == toast) {
            toast = Toast.makeText(context, contentString, DEFAULT_DURATION);
        } else {
            toast.setText(contentString);
            toast.setDuration(DEFAULT_DURATION);
        }
        toast.show();
    }

    public void showToast(int stringId, Object value) {
        if (context != null) {
            // Fills the string resource's format placeholders with the one value.
            String valueString = String.format(context.getString(stringId), value);
            showToast(valueString);
        }
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
