/*
 * Lets the user edit one phone value and hands it back to the screen that opened it. onCreate
 * reads the optional "phoneData" and "title" extras first, so initToolbar can set the title and
 * initView can prefill the single-line field. Confirm returns the field's current text under the
 * same "phoneData" key with RESULT_OK. Back returns RESULT_CANCELED with no data.
 */
package com.dm.liuliu.module.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.CustomBaseActivity;

/**
 * <p>
 * 编辑手机号
 **/
@SuppressLint("NewApi")
public class InfoEditPhoneActivity extends CustomBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;
    private View toolbarConfirm;

    private TextView limitText;
    private EditText editText;
    private String limitFormat;
    private String inputText;
    private String titleText;
    public static final int MAXIMUM_LIMIT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_edit_phone);
        AppHelper.initActivityStyle(this);
        // init must run before initToolbar and initView because both read titleText and inputText;
        // called later, the title would fall back to the default and the field would start empty.
        init();
        initToolbar();
        initView();
    }

    /**
     * 初始化
     */
    private void init() {
        // When the activity is started with no extras at all, both fields stay null, so the
        // default title is shown and the field starts blank.
        if (getIntent().getExtras() != null) {
            inputText = getIntent().getExtras().getString("phoneData");
            titleText = getIntent().getExtras().getString("title");
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        limitText = (TextView) findViewById(R.id.personal_info_edit_phone_limit);
        editText = (EditText) findViewById(R.id.personal_info_edit_phone);
        editText.setSingleLine(true);
        // A null or empty phone value leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(inputText)) {
            editText.setText(inputText);
        }
        limitFormat = getString(R.string.input_text_limit);
        // The limit text view is hidden from the start.
        limitText.setVisibility(View.GONE);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Only a null title falls back to the default resource; an empty string is set as is and
        // gives a blank title.
        if (titleText != null) {
            toolbarTitle.setText(titleText);
        } else {
            toolbarTitle.setText(R.string.title_activity_personal_info_edit_mobile);
        }

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);

        toolbarConfirm = toolbar.findViewById(R.id.toolbar_confirm);
        toolbarConfirm.setOnClickListener(this);
        toolbarConfirm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                // No intent is attached, so a caller reading "phoneData" from the result gets
                // nothing on cancel.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.toolbar_confirm:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The text is returned as typed, possibly empty, under the same key init reads, so
                // a caller can pass the value in and read it back with one key.
                bundle.putString("phoneData", editText.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
