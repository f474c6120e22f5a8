/*
 * Sets up the toolbar with the about title and a back view that finishes the screen, then fills in
 * the version line; nothing on the screen changes after onCreate.
 */
package com.dm.liuliu.module.person.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.CustomBaseActivity;

/**
 * About the app: icon, name and the installed version name.
 */
public class AboutActivity extends CustomBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppHelper.initActivityStyle(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Up arrow is off; the toolbar's own back view is shown instead and handled in onClick.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_activity_about);
        View toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);

        TextView version = (TextView) findViewById(R.id.about_version);
        // The version from MyApp fills the format argument of about_version_format, so the string
        // resource decides the text around it.
        version.setText(getString(R.string.about_version_format, MyApp.getInstance().getVersion()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
