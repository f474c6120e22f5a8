/*
 * Keeps at most one bottom popup in the static currentWindow slot and dims the activity window
 * while it shows. showBottomPopupWindow first dismisses any open popup, then records the new one,
 * sets the window alpha to 0.5 and shows it; the popup's dismiss listener restores alpha 1 and
 * empties the slot if it still holds that popup.
 */
package com.dm.liuliu.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dm.liuliu.R;

/**
 * Shows one full-width popup at the bottom of the window at a time, dimming the activity behind
 * it; dismissCurrent closes it.
 */
public class PopupWindowHelper {

    private static final float DIM_ALPHA = 0.5f;
    private static PopupWindow currentWindow;

    public static void showBottomPopupWindow(final Activity activity, View anchor, View popView) {
        dismissCurrent();
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or the back key close the popup.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);
                // Identity check: dismissCurrent empties the slot before dismissing, so an older
                // popup's listener leaves a newer popup's entry alone.
                if (currentWindow == window) {
                    currentWindow = null;
                }
            }
        });
        currentWindow = window;
        setBackgroundAlpha(activity, DIM_ALPHA);
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public static void dismissCurrent() {
        if (currentWindow != null) {
            PopupWindow window = currentWindow;
            currentWindow = null;
            window.dismiss();
        }
    }

    private static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 0.5 dims the whole activity window behind the popup; 1 restores it.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
