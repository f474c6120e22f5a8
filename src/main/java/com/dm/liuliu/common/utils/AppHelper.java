/*
 * Static helpers for window styling and for building dialogs. initActivityStyle changes window
 * flags on KitKat and later and sizes the status_bar_domain and coor_domain placeholder views to
 * the height from getStatusBarHeight. initCoordinatorActivityStyle runs it, then sets coor_domain
 * visibility by API level. The share dialog builds a bottom popup through initPopupDialog and
 * routes each button to the caller's callback. initLoadingDialog puts a text label into the titled
 * CustomDialog from initBaseStyleDialog.
 */
package com.dm.liuliu.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.ShareEntity;
import com.mitalia.thirdplatform.utils.UmengHelper;

public class AppHelper {

    public static final int REQUEST_CODE_STORAGE = 11;

    /**
     * 初始化样式
     *
     * @param activity
     */
    public static void initActivityStyle(Activity activity) {
        // Below KitKat the method does nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Clearing before adding means any bit in both masks ends up set.
            activity.getWindow().clearFlags(201326592);
            activity.getWindow().addFlags(67108864);
            View domainView = activity.findViewById(R.id.status_bar_domain);
            // This is 0 when the platform dimension cannot be found.
            int statusHeight = getStatusBarHeight(activity);
            if (domainView != null) {
                // The view is resized only for a positive height, but it is made visible even when
                // the height is 0.
                if (statusHeight > 0) {
                    // The params class must match the parent layout; any parent that is not a
                    // RelativeLayout gets LinearLayout params, and the width of -1 fills the
                    // parent.
                    if (domainView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        domainView.setLayoutParams(new RelativeLayout.LayoutParams(-1, statusHeight));
                    } else {
                        domainView.setLayoutParams(new LinearLayout.LayoutParams(-1, statusHeight));
                    }
                }
                domainView.setVisibility(View.VISIBLE);
            }
            View domainViewLand = activity.findViewById(R.id.coor_domain);
            if (domainViewLand != null) {
                // coor_domain is sized only on Lollipop and later, with no positive-height check,
                // so a height of 0 gives a zero-height view; on KitKat it is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (domainViewLand.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        domainViewLand.setLayoutParams(new RelativeLayout.LayoutParams(-1, statusHeight));
                    } else if (domainViewLand.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        domainViewLand.setLayoutParams(new LinearLayout.LayoutParams(-1, statusHeight));
                    } else {
                        // Neither Relative nor Linear params are present, so the view is assumed
                        // to sit in a CollapsingToolbarLayout.
                        domainViewLand.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(-1, statusHeight));
                    }
                    domainViewLand.setVisibility(View.VISIBLE);
                }else {
                    domainViewLand.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置toolbar的高度
     *
     * @param toolbar
     * @param statusHeight
     */
    public static void setToolbarHeight(Toolbar toolbar, int statusHeight) {
        // Non-positive heights leave the toolbar untouched; the width of -1 fills the parent.
        if (statusHeight > 0) {
            if (toolbar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                toolbar.setLayoutParams(new RelativeLayout.LayoutParams(-1, statusHeight));
            } else {
                toolbar.setLayoutParams(new LinearLayout.LayoutParams(-1, statusHeight));
            }
        }
    }

    /**
     * 初始化样式
     *
     * @param activity
     */
    public static void initCoordinatorActivityStyle(Activity activity) {
        initActivityStyle(activity);
        View domainViewLand = activity.findViewById(R.id.coor_domain);
        // This also covers devices below KitKat, where initActivityStyle does nothing, so
        // coor_domain is hidden there too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (domainViewLand != null) {
                domainViewLand.setVisibility(View.GONE);
            }
        }else {
            if (domainViewLand != null) {
                domainViewLand.setVisibility(View.VISIBLE);
            }
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // The platform dimension is found by name; getIdentifier returns 0 when it is missing, and
        // then 0 is returned.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 初始化share对话框
     *
     * @param activity
     * @return
     */
    public static Dialog initShareDialog(Activity activity, final ShareEntity shareEntity, UmengHelper.OnShareItemCallback callback) {
        // Passing false leaves the liuliu item with the visibility set in its layout.
        return initShareDialog(activity, shareEntity, false, callback);
    }

    /**
     * 初始化share对话框
     *
     * @param activity
     * @param isActive
     * @return
     */
    public static Dialog initShareDialog(Activity activity, final ShareEntity shareEntity, boolean isActive, final UmengHelper.OnShareItemCallback callback) {
        final Dialog dialog;
        View popView = activity.getLayoutInflater().inflate(R.layout.window_share_box, null);
        View wechat = popView.findViewById(R.id.pw_share_wechat);
        View wechatMomments = popView.findViewById(R.id.pw_share_wechat_momments);
        View qqZone = popView.findViewById(R.id.pw_share_qq_zone);
        View sinaWeibo = popView.findViewById(R.id.pw_share_sina_weibo);
        View liuliu = popView.findViewById(R.id.pw_share_liuliu);
        View cancel = popView.findViewById(R.id.pw_cancel);
        if (isActive) {
            liuliu.setVisibility(View.VISIBLE);
        }
        // The dialog is built before the listener so the anonymous class can capture the final
        // reference.
        dialog = initPopupDialog(activity, popView, Gravity.BOTTOM);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each platform button dismisses the dialog, stamps a platform code on
                // shareEntity, and then calls the callback. The liuliu button passes the entity
                // through without a code. Cancel only dismisses. The callback must be non-null for
                // any click other than cancel.
                switch (v.getId()) {
                    case R.id.pw_share_wechat:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        UmengHelper.setShareEntityPlatform(shareEntity, 2);
                        callback.onItemClickCallback(v, shareEntity);
                        break;
                    case R.id.pw_share_wechat_momments:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        UmengHelper.setShareEntityPlatform(shareEntity, 4);
                        callback.onItemClickCallback(v, shareEntity);
                        break;
                    case R.id.pw_share_qq_zone:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        UmengHelper.setShareEntityPlatform(shareEntity, 1);
                        callback.onItemClickCallback(v, shareEntity);
                        break;
                    case R.id.pw_share_sina_weibo:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        UmengHelper.setShareEntityPlatform(shareEntity, 3);
                        callback.onItemClickCallback(v, shareEntity);
                        break;
                    case R.id.pw_share_liuliu:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        callback.onItemClickCallback(v, shareEntity);
                        break;
                    case R.id.pw_cancel:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };
        wechat.setOnClickListener(listener);
        wechatMomments.setOnClickListener(listener);
        qqZone.setOnClickListener(listener);
        sinaWeibo.setOnClickListener(listener);
        liuliu.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        // The dialog is shown before it is returned, so callers receive one that is already
        // visible.
        dialog.show();
        return dialog;
    }

    public static Dialog initPopupDialog(Activity context, View view, int gravity) {
        Dialog dialog = CustomDialog.Builder.newInstance(context, true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The gravity places the popup, e.g. Gravity.BOTTOM for the share box; the width fills the
        // screen and the height wraps the content.
        window.setGravity(gravity);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    public static CustomDialog initBaseStyleDialog(Context context) {
        // The same system color is used for the title and the header line.
        int systemColor = ContextCompat.getColor(context, R.color.system_color);
        CustomDialog dialog = CustomDialog.Builder.newInstance(context)
                .title(R.string.prompt_title, systemColor)
                .setHeaderLineColor(systemColor)
                .buttonRtl(true);
        return dialog;
    }

    public static CustomDialog initLoadingDialog(Context context, String labelText) {
        View centerView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar_textview, null);
        TextView textView = (TextView) centerView.findViewById(R.id.dialog_text);
        textView.setText(labelText);
        CustomDialog dialog = initBaseStyleDialog(context)
                .centerView(centerView)
                .backPressCancelable(false);
        return dialog;
    }

    public static CustomDialog initLoadingDialog(Context context, @StringRes int labelTextId) {
        // Resolves the string id, then delegates to the String overload.
        return initLoadingDialog(context, context.getString(labelTextId));
    }
}
