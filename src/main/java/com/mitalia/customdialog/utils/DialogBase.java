/*
 * Base dialog that, from either constructor, drops the window title, inflates a fixed layout and
 * caches its header, divider, content, footer and title views in protected fields for subclasses
 * to fill. Setup runs in the constructor, so these fields are usable right after construction,
 * before show().
 */
package com.mitalia.customdialog.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitalia.customdialog.R;

public class DialogBase extends Dialog {
    protected View rootView;
    protected View headerLine;
    protected View footerLine;
    protected LinearLayout contentLayout;
    protected LinearLayout headerLayout;
    protected LinearLayout footerLayout;
    protected TextView titleText;

    public DialogBase(Context context) {
        super(context);
        init();
    }

    public DialogBase(Context context, int theme) {
        super(context, theme);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        Log.d(getContext().getApplicationContext().getPackageName(), "init");
        // requestWindowFeature must come before setContentView, because the platform rejects
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the layout root's own layout parameters are ignored.
        rootView = inflater.inflate(R.layout.dialog_mine_new, null);
        headerLine = rootView.findViewById(R.id.dialog_header_line);
        footerLine = rootView.findViewById(R.id.dialog_footer_line);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.dialog_content);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.dialog_header);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.dialog_footer);
        titleText = (TextView) rootView.findViewById(R.id.dialog_title);
        // Defaults to staying open on outside touches; subclasses can turn this back on.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    
}
