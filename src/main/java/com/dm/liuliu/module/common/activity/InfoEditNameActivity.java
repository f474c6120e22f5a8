/*
 * Edits a single-line name bounded by a length limit and returns it to the caller. init reads
 * "nameData", "maxLength" and "title" from the extras, initToolbar picks the title, and initView
 * applies the limit and keeps a counter of remaining characters current on every edit. Confirm
 * returns the text under "nameData" with RESULT_OK, and back finishes with RESULT_CANCELED and no
 * data.
 */
package com.dm.liuliu.module.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.CustomBaseActivity;

@SuppressLint("NewApi")
public class InfoEditNameActivity extends CustomBaseActivity implements View.OnClickListener {
    /**
     * Used whenever the caller passes no positive "maxLength".
     */
    private static final int DEFAULT_MAXINUM_LIMIT = 10;

    private Toolbar          toolbar;
    private TextView         toolbarTitle;
    private View             toolbarBack;
    private View             toolbarConfirm;
    private TextView         limitText;
    private EditText         editText;

    public int               maxinumLimit;
    public String            inputText;
    private String           titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_edit_name);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }

    private void init() {
        // Without extras, the field starts empty, the title falls back to the name resource and
        // the limit stays 0 until initView replaces it.
        if (getIntent().getExtras() != null) {
            inputText = getIntent().getExtras().getString("nameData");
            // getInt yields 0 when the key is missing, which triggers the default in initView.
            maxinumLimit = getIntent().getExtras().getInt("maxLength");
            titleText = getIntent().getExtras().getString("title");
        }
    }

    private void initView() {
        // Any value of 0 or below falls back to 10; for example, a maxLength of -1 or a missing
        // key both give 10.
        if (maxinumLimit <= 0) {
            maxinumLimit = DEFAULT_MAXINUM_LIMIT;
        }
        limitText = (TextView) findViewById(R.id.personal_info_edit_name_limit);
        editText = (EditText) findViewById(R.id.personal_info_edit_name);
        editText.setSingleLine(true);
        // The filter is set before setText, so the preset name is held to the same cap as typed
        // input.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxinumLimit) });
        if (!TextUtils.isEmpty(inputText)) {
            editText.setText(inputText);
        }
        // The counter shows the characters left; with a limit of 10 and a 4-character preset name,
        // it formats 6 into input_text_limit.
        limitText.setText(getString(R.string.input_text_limit, maxinumLimit - editText.length()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the current length after each edit, so the counter tracks both
                // typing and deletion.
                limitText.setText(getString(R.string.input_text_limit, maxinumLimit - s.length()));
            }
        });
    }

    /**
     * <li>功能描述：初始化ToolBar
     */
    private void initToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // A passed title, even an empty one, takes priority; only null falls back to the default
        // name title.
        if (titleText != null) {
            toolbarTitle.setText(titleText);
        } else {
            toolbarTitle.setText(R.string.title_activity_personal_info_edit_name);
        }

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarConfirm = toolbar.findViewById(R.id.toolbar_confirm);
        toolbarConfirm.setOnClickListener(this);
        toolbarConfirm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                this.setResult(Activity.RESULT_CANCELED);
                this.finish();
                break;
            case R.id.toolbar_confirm:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The name is returned exactly as typed, including an empty string, under the key
                // it was passed in with.
                bundle.putString("nameData", editText.getText().toString());
                intent.putExtras(bundle);
                this.setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
    }
}
