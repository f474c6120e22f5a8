/*
 * Fluent dialog built on the header, content and footer views that DialogBase inflates. Setters
 * change the title text and colour, swap the single centre view, add footer buttons, and show or
 * hide sections and divider lines; each returns the dialog for chaining. A footer button click
 * runs an optional callback whose return value decides whether the dialog stays open.
 * backPressCancelable installs a key listener that either passes keys through or swallows back and
 * search.
 */
package com.mitalia.customdialog.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitalia.customdialog.R;

/**
 * 可链式设置标题、中间内容和底部按钮的对话框.
 */
public class CustomDialog extends DialogBase {
    /**
     * 用来定义对话框创建的辅助类
     */
    public static class Builder {
        public static CustomDialog newInstance(Context context) {
            return newInstance(context, false);
        }

        /**
         * When widthFullScreen is true the dialog gets R.style.quick_option_dialog; otherwise it
         * uses the one-argument constructor's default theme.
         */
        public static CustomDialog newInstance(Context context, boolean widthFullScreen){
            CustomDialog dialog;
            if (widthFullScreen) {
                dialog = new CustomDialog(context, R.style.quick_option_dialog);
            } else {
                dialog = new CustomDialog(context);
            }
            return dialog;
        }
    }

    public interface OnActionClickCallback {
        /**
         * Return true to keep the dialog open or false to have it dismissed; the rootView argument
         * receives the current centre view, not DialogBase's rootView.
         */
        boolean onClickCallback(CustomDialog dialog, View rootView, View clickedView);
    }


    /**
     * Null until the first centerView call; contentLayout only ever holds the one centre view set
     * through this class.
     */
    public View centerView;

    /**
     * add button need rtl
     */
    public boolean buttonRTL = false;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CustomDialog title(String title) {
        titleText.setText(title);
        return this;
    }

    public CustomDialog titleTextColor(int color) {
        titleText.setTextColor(color);
        return this;
    }

    public CustomDialog title(int titleId) {
        return title(getContext().getString(titleId));
    }

    public CustomDialog title(String title, int color) {
        titleText.setText(title);
        titleText.setTextColor(color);
        return this;
    }

    public CustomDialog title(int titleId, int color) {
        return title(getContext().getString(titleId), color);
    }

    public CustomDialog touchOutsideCancelable(boolean cancelable) {
        // Overrides the false that DialogBase sets during construction.
        setCanceledOnTouchOutside(cancelable);
        return this;
    }


    public CustomDialog centerView(View view) {
        // Passing the current centre view again is ignored, so a view is never added to the layout
        // it already belongs to.
        if (view != centerView) {
            contentLayout.removeView(centerView);
            contentLayout.addView(view);
            centerView = view;
        }
        return this;
    }

    public CustomDialog centerView(String centerText) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied when
        // it is added to contentLayout.
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_center_text, null);
        view.setText(centerText);
        return centerView(view);
    }

    public CustomDialog centerView(int centerTextId) {
        return centerView(getContext().getString(centerTextId));
    }

    public CustomDialog buttonRtl(boolean rtl) {
        buttonRTL = rtl;
        return this;
    }

    /**
     * Unlike the text overloads, this one does not call showFooter, so a footer hidden earlier
     * stays hidden.
     */
    public CustomDialog addButton(View view, final OnActionClickCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    dismiss();
                } else {
                    // A null callback always dismisses; otherwise a false return dismisses and
                    // true keeps the dialog showing.
                    boolean dissmiss = callback.onClickCallback(CustomDialog.this, centerView, v);
                    if (!dissmiss) {
                        dismiss();
                    }
                }
            }
        });
        // Every button gets weight 1 and fills the parent's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        view.setLayoutParams(layoutParams);
        if (buttonRTL) {
            footerLayout.addView(view, 0);
        } else {
            footerLayout.addView(view);
        }
        return this;
    }

    public CustomDialog addButton(String buttonText, final OnActionClickCallback callback) {
        // Shows the footer and its divider for every text button, undoing any earlier hideFooter.
        showFooter();
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_button, null);
        view.setText(buttonText);
        return addButton(view, callback);
    }

    public CustomDialog addButton(int buttonTextId, final OnActionClickCallback callback) {
        return addButton(getContext().getString(buttonTextId), callback);
    }

    public CustomDialog addButton(int buttonTextId) {
        return addButton(buttonTextId, null);
    }

    public CustomDialog addButton(String buttonText) {
        return addButton(buttonText, null);
    }

    public CustomDialog hideHeader() {
        headerLayout.setVisibility(View.GONE);
        headerLine.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog showHeader() {
        headerLayout.setVisibility(View.VISIBLE);
        headerLine.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog showHeaderLine() {
        headerLine.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog hideHeaderLine() {
        headerLine.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog hideFooter() {
        footerLayout.setVisibility(View.GONE);
        footerLine.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog showFooter() {
        footerLayout.setVisibility(View.VISIBLE);
        footerLine.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setHeaderLineColor(int color) {
        if (headerLine != null) {
            headerLine.setBackgroundColor(color);
        }
        return this;
    }

    public CustomDialog setFooterLineColor(int color) {
        if (footerLine != null) {
            footerLine.setBackgroundColor(color);
        }
        return this;
    }

    public CustomDialog backPressCancelable(boolean cancelable) {
        // Returning false leaves all keys to the dialog's own handling, so back cancels it as
        // usual.
        if (cancelable) {

            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });

        } else {
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes any search key event and each back event with repeat count 0, which
                    // covers both the first press and the release, so neither reaches the dialog;
                    // held-key back repeats are passed on.
                    if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                        return true;
                    }
                    return false;
                }
            });

        }
        return this;
    }
}
