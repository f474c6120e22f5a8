/*
 * Edits a single email value: the caller passes the current text as "emailData" along with an
 * optional "title", and gets the edited text back. onCreate runs init before initToolbar and
 * initView, since both use the values init stores. Confirm returns the field's text under
 * "emailData" with RESULT_OK, and back finishes with RESULT_CANCELED and no data.
 */
package com.dm.liuliu.module.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

@SuppressLint("NewApi")
public class InfoEditEmailActivity extends CustomBaseActivity implements View.OnClickListener {
    private Toolbar           toolbar;
    private TextView          toolbarTitle;
    private View              toolbarBack;
    private View              toolbarConfirm;
    private TextView          limitText;
    private EditText          editText;
    private String            limitFormat;

    private String            titleText;
    public String             inputText;

    public static final int   MAXIMUM_LIMIT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_edit_email);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }

    private void init() {
        // Extras are optional; without them the field starts empty and the toolbar shows the
        // default title resource.
        if (getIntent().getExtras() != null) {
            inputText = getIntent().getExtras().getString("emailData");
            titleText = getIntent().getExtras().getString("title");
        }
    }

    private void initView() {
        limitText = (TextView) findViewById(R.id.personal_info_edit_email_limit);
        editText = (EditText) findViewById(R.id.personal_info_edit_email);
        // The field is single-line only. No length filter is installed here, and the limit counter
        // stays hidden.
        editText.setSingleLine(true);
        if (!TextUtils.isEmpty(inputText)) {
            editText.setText(inputText);
        }
        limitFormat = getString(R.string.input_text_limit);
        limitText.setVisibility(View.GONE);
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
        // A passed "title" takes priority over the default string resource even when it is an
        // empty string, since only null falls back.
        if (titleText != null) {
            toolbarTitle.setText(titleText);
        } else {
            toolbarTitle.setText(R.string.title_activity_personal_info_edit_email);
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
                // Whatever is in the field, including an empty string, is returned unchanged for
                // the caller's result handling.
                bundle.putString("emailData", editText.getText().toString());
                intent.putExtras(bundle);
                this.setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
    }
}
