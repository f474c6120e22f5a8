/*
 * Lets the signed-in user bind a new mobile number by entering the number, an SMS verification
 * code and a password. Tapping the send button checks the number, requests a code, counts down on
 * the button and watches incoming SMS to fill in the code by itself. Submitting checks all three
 * fields, then posts the number, the code and an MD5 hash of the password. On success it stores
 * the number on the cached user and finishes with RESULT_OK. The send button's label also acts as
 * its state, and onDestroy releases the requests, timer and SMS watcher.
 */
package com.dm.liuliu.module.person.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.BindMobileRequestBean;
import com.dm.liuliu.common.request.bean.VerificationCodeRequestBean;
import com.dm.liuliu.common.request.impl.BindMobileRequest;
import com.dm.liuliu.common.request.impl.SmsCodeRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.entity.VerificationCode;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.utils.MD5;
import com.mitalia.commonutils.utils.MatchUtils;
import com.mitalia.commonutils.utils.SmsCatcher;
import com.mitalia.commonutils.utils.TimerHelper;
import com.mitalia.customdialog.utils.CustomDialog;

/**
 * 添加手机号码页面，输入新的电话号码和验证码
 */
public class BindMobileActivity extends CustomBaseActivity implements View.OnClickListener {
    private Context context;

    private Toolbar toolbar;
    private View toolbarBack;
    private TextView toolbarTitle;

    private View btnSubmit;
    private EditText editMobile;
    private EditText editVerlidation;
    private TextView btnSendVerlidation;
    private EditText editPassword;


    private SmsCodeRequest smsCodeRequest;
    private BindMobileRequest bindMobileRequest;
    SmsCatcher smsCatcher;
    /**
     * Length of the countdown after a code is sent, taken from the server reply; it stays 0 until
     * the first successful code request.
     */
    private long banTime;
    TimerHelper customTimer;


    /*------------------------- override method ---------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();

    }

    @Override
    protected void onDestroy() {
        // The context field set in init identifies this screen's pending HTTP requests, so the
        // requests are cancelled before the screen goes away.
        MyApp.getInstance().cancelHttpRequest(context);
        // Called without a null check because init always creates the timer in onCreate; the
        // requests and the SMS watcher exist only once they are used, so they are checked first.
        customTimer.onDestory();
        if (smsCodeRequest != null) {
            smsCodeRequest.onDestory();
        }
        if (bindMobileRequest != null) {
            bindMobileRequest.onDestory();
        }
        if(smsCatcher!=null){
            smsCatcher.unRegisterSmsCatcher(this);
        }
        super.onDestroy();
    }

    /*------------------------------private method------------------------------*/
    private void init() {
        context = this;
        // Each tick rewrites the send button's label, and the click handler reads that label, so
        // the countdown also decides when a new code can be requested.
        customTimer = new TimerHelper(new TimerHelper.TimeCallback() {
            @Override
            public void onTimeChange(long timeTotal, long peroid) {
                // timeTotal is in milliseconds and banTime is treated as seconds: with banTime 60
                // and timeTotal 15000, 60 - 15 = 45 and the button shows "45s".
                long second = banTime - (timeTotal / 1000);
                if (second > 0) {
                    btnSendVerlidation.setText(second + "s");
                } else {
                    // Once the countdown reaches zero the label goes back to the send text, and
                    // only that exact text lets onClick request another code.
                    btnSendVerlidation.setText(R.string.send_validation);
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The default up arrow is hidden; the toolbar_back view found below does the back action
        // through onClick.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_bind_mobile);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
    }

    private void initView() {
        btnSubmit = findViewById(R.id.sumbit);
        btnSubmit.setOnClickListener(this);
        btnSendVerlidation = (TextView) findViewById(R.id.btn_verlidation_code);
        btnSendVerlidation.setOnClickListener(this);
        editMobile = (EditText) findViewById(R.id.edittext_mobile);
        editVerlidation = (EditText) findViewById(R.id.edittext_verlidation_code);
        editPassword = (EditText) findViewById(R.id.edittext_password);
    }

    /**
     * 验证所有输入框是否处于可以提交状态
     */
    private boolean validate() {
        // The && stops at the first field that fails, so at most one error dialog appears, checked
        // in this order: phone, password, code.
        return validatePhone() && validatePassword() && validateVerificationCode();
    }

    /**
     * 验证手机号码
     */
    private boolean validatePhone() {
        boolean valid = false;
        String phone = editMobile.getEditableText().toString();
        // The text is not trimmed, so input made only of spaces is not treated as empty and is
        // left to the format check.
        if ("".equals(phone)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.phone_no_null).addButton(R.string.confirm).show();
        } else if (!MatchUtils.isMobileNO(phone)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.phone_no_match).addButton(R.string.confirm).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 验证密码
     */
    private boolean validatePassword() {
        boolean valid;
        String password = editPassword.getEditableText().toString();
        // TextUtils.isEmpty only catches null or zero length; a password of spaces passes.
        if (TextUtils.isEmpty(password)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.password_require).addButton(R.string.confirm).show();
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 验证校验码
     */
    private boolean validateVerificationCode() {
        boolean valid;
        String vcode = editVerlidation.getEditableText().toString();
        if (TextUtils.isEmpty(vcode)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.verification_code_no_null).addButton(R.string.confirm).show();
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * 通过接口更新手机号码
     */
    private void postBind() {
        // The loading dialog is shown before the request and is closed in onFinish.
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();

        // Created on first submit and reused after that, which is why onDestroy checks it for
        // null.
        if (bindMobileRequest == null) {
            bindMobileRequest = new BindMobileRequest(this);
        }
        // The bean is final so the success handler stores the number that was actually submitted,
        // even if the field changes later. Only the MD5 hash of the password is sent.
        final BindMobileRequestBean bean = new BindMobileRequestBean(editMobile.getEditableText().toString(), editVerlidation.getEditableText().toString(), MD5.stringToMD5(editPassword.getEditableText().toString()));
        bindMobileRequest.doPost(bean, new MsgResponseCallback() {
            @Override
            public void onError(String msg) {
                // Nothing is added to the base class's error handling; the loading dialog is still
                // closed in onFinish.
                super.onError(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String msg) {
                String successMessage;
                // Only null falls back to the default success text; an empty message would be
                // shown as it is.
                if (msg == null) {
                    successMessage = getString(R.string.bind_success);
                } else {
                    successMessage = msg;
                }
                AppHelper.initBaseStyleDialog(BindMobileActivity.this).centerView(successMessage).addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {
                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                        // The cached user gets the new number only after the user confirms the
                        // dialog, and then the caller receives RESULT_OK.
                        dialog.dismiss();
                        MyApp.getInstance().getUser_2().setMobile(bean.getMobile());
                        MyApp.getInstance().updateInstanceUser();
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                }).show();
            }
        });
    }


    private void postVerificationCode() {
        if (smsCodeRequest == null) {
            smsCodeRequest = new SmsCodeRequest(context);
        }
        // Sends the "register" type together with the number that validatePhone has just checked.
        VerificationCodeRequestBean bean = new VerificationCodeRequestBean("register", editMobile.getEditableText().toString());
        smsCodeRequest.doPost(bean, new SmsCodeRequest.ResponseCallback() {
            // Does nothing here, so the button keeps showing "requesting" until onSuccess starts
            // the countdown or onError resets the label.
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String msg, VerificationCode resultEntity) {
                if (TextUtils.isEmpty(msg)) {
                    ToastHelper.getInstance(BindMobileActivity.this).showToast(R.string.verification_code_success);
                } else {
                    ToastHelper.getInstance(BindMobileActivity.this).showToast(msg);
                }
                // The countdown starts at the validity the server returned, so the send button
                // stays blocked for that long.
                banTime = resultEntity.getValid();
                customTimer.start();
                //短信验证码自动获取
                if (smsCatcher == null) {
                    smsCatcher = SmsCatcher.registerSmsCatcher(BindMobileActivity.this, new SmsCatcher.SmsCatcherCallback() {
                        @Override
                        public void onAnalysisSuccess(String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastHelper.getInstance(BindMobileActivity.this).showToast(R.string.auto_set_validation_prompt);
                                // Fills in the code field so the user only has to press submit.
                                editVerlidation.setText(msg);
                            }
                        }
                    }).targetString(getString(R.string.app_name)).codeLength(4);
                }

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Putting the send text back lets the user try again at once, since onClick
                // requires that text.
                btnSendVerlidation.setText(R.string.send_validation);
            }
        });
    }



    /*------------------------------callback method--------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbit:
                if (validate()) {
                    postBind();
                }
                break;
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.btn_verlidation_code:
                TextView tv = (TextView) v;
                // While the label shows "requesting" or a countdown such as "45s", the comparison
                // fails and && skips validatePhone, so taps are ignored without an error dialog.
                if (getString(R.string.send_validation).equals(tv.getText()) && validatePhone()) {
                    postVerificationCode();
                    // Replacing the send text blocks repeated taps until the request answers.
                    btnSendVerlidation.setText(R.string.requesting);
                }
                break;
        }
    }


}
