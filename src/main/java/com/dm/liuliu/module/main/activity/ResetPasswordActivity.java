/*
 * Screen for resetting an account password with a phone number and an SMS verification code. The
 * send button asks for a code and shows a requesting label. When the server answers, a countdown
 * rewrites the label each tick until the validity period in the response runs out. An SMS
 * listener, registered on the first success, then fills the code field. The reset button checks
 * phone, password and code in that order, posts the phone, an MD5 hash of the password and the
 * code, and closes the screen once the success dialog is confirmed.
 */
package com.dm.liuliu.module.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.ResetPasswordRequestBean;
import com.dm.liuliu.common.request.bean.VerificationCodeRequestBean;
import com.dm.liuliu.common.request.impl.ResetPasswordRequest;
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
 * 重置密码Activity
 */
public class ResetPasswordActivity extends CustomBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;

    private View btnRigister;
    private EditText editUsername;
    private EditText editPassword, editPasswordConfirm;
    private EditText editVerlidation;
    private TextView btnSendVerlidation;

    private ResetPasswordRequest resetPasswordRequest;
    private SmsCodeRequest smsCodeRequest;

    private Context context;
    ResetPasswordRequestBean bean;
    //短信验证码倒计时
    private long banTime;
    //倒计时及短信验证码监听
    TimerHelper customTimer;
    SmsCatcher smsCatcher;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pending requests tied to this context are cancelled before the listener, timer and
        // request helper are released, so no late callback reaches a finished screen.
        MyApp.getInstance().cancelHttpRequest(context);
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (smsCatcher != null) {
            // The catcher exists only after a code request has succeeded, hence the null check.
            smsCatcher.unRegisterSmsCatcher(this);
        }
        if (customTimer != null) {
            customTimer.onDestory();
        }
        if (resetPasswordRequest != null) {
            resetPasswordRequest.onDestory();
        }
        super.onDestroy();
    }

    private void init() {
        // Request helpers and response callbacks use this context, so init must run before any
        // request is made.
        context = this;

        handler = new Handler();
        customTimer = new TimerHelper(new TimerHelper.TimeCallback() {
            @Override
            public void onTimeChange(long timeTotal, long peroid) {
                // Example: banTime 60 and timeTotal 15000 give 60 - 15 = 45, shown as "45s"; at
                // timeTotal 60000 the result is 0 and the else branch runs.
                long second = banTime - timeTotal / 1000;
                if (second > 0) {
                    btnSendVerlidation.setText(second + "s");
                } else {
                    // Restoring the send text matters: onClick only sends a code when the label
                    // equals this string, so the button stays locked until here.
                    btnSendVerlidation.setText(R.string.send_validation);
                    // Stops the ticking and resets elapsed time so the next start counts from zero
                    // again.
                    customTimer.stopAndReset();
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The layout's own back view is used instead of the action bar's up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_reset_pwd);

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
    }

    private void initView() {
        btnRigister = findViewById(R.id.reset_pwd_btn_reset_pwd);
        btnRigister.setOnClickListener(this);
        btnSendVerlidation = (TextView) findViewById(R.id.reset_pwd_btn_send_verlidation);
        btnSendVerlidation.setOnClickListener(this);

        editPasswordConfirm = (EditText) findViewById(R.id.reset_pwd_password_confirm_edit);
        editUsername = (EditText) findViewById(R.id.reset_pwd_username_edit);
        editPassword = (EditText) findViewById(R.id.reset_pwd_password_edit);
        editVerlidation = (EditText) findViewById(R.id.reset_pwd_verification_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.reset_pwd_btn_reset_pwd:
                if (validate()) {
                    postReset();
                }
                break;
            case R.id.reset_pwd_btn_send_verlidation:
                TextView tv = (TextView) v;
                // The label doubles as state: while it shows the requesting text or a countdown, a
                // tap does nothing, which blocks duplicate code requests.
                if (getString(R.string.send_validation).equals(tv.getText())) {
                    if (validatePhone()) {
                        postVerificationCode();
                        // Set after the request is sent; onError puts the send text back, and a
                        // successful response starts the countdown that replaces it.
                        btnSendVerlidation.setText(R.string.requesting);
                    }
                }
                break;
        }
    }

    private boolean validate() {
        // Short-circuit evaluation stops at the first failing check, so the user sees only that
        // check's dialog.
        return validatePhone() && validatePassword() && validateVerificationCode();
    }

    private boolean validatePhone() {
        boolean result = false;
        String phone = editUsername.getEditableText().toString();
        if ("".equals(phone)) {
            // Empty input gets its own message before the mobile-number format check runs.
            AppHelper.initBaseStyleDialog(this).centerView(R.string.phone_no_null)
                    .addButton(R.string.confirm)
                    .show();
        } else if (!MatchUtils.isMobileNO(phone)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.phone_no_match)
                    .addButton(R.string.confirm)
                    .show();
        } else {
            result = true;
        }
        return result;
    }

    private boolean validatePassword() {
        boolean result = false;
        String pwd = "" + editPassword.getEditableText().toString();
        String rpwd = "" + editPasswordConfirm.getEditableText().toString();
        if (TextUtils.isEmpty(pwd)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.pwd_require)
                    .addButton(R.string.confirm)
                    .show();
        } else if (!MatchUtils.isMyBusinessPwd(pwd)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.pwd_match_error)
                    .addButton(R.string.confirm)
                    .show();
        } else if (!pwd.equals(rpwd)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.rpwd_no_match)
                    .addButton(R.string.confirm)
                    .show();
        } else {
            result = true;
        }
        return result;
    }

    private boolean validateVerificationCode() {
        // Only emptiness is checked here; the code's content goes to the reset request unchanged.
        boolean result = true;
        String vcode = editVerlidation.getEditableText().toString();
        if (TextUtils.isEmpty(vcode)) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.verification_code_no_null)
                    .addButton(R.string.confirm)
                    .show();
            result = false;
        }
        return result;
    }

    /**
     * 重置密码
     * <p/>
     * 取用户输入的手机号码，密码，验证码。然后访问接口
     */
    private void postReset() {
        // Shown before the request and dismissed in onFinish, which covers both success and
        // failure.
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();

        // Created on first reset and reused afterwards; onDestroy releases it only if it was
        // created.
        if (resetPasswordRequest == null) {
            resetPasswordRequest = new ResetPasswordRequest(this);
        }
        // A fresh local bean is filled for each attempt; it is not stored in the field of the same
        // name.
        ResetPasswordRequestBean bean = new ResetPasswordRequestBean();
        bean.setMobile(editUsername.getEditableText().toString());
        // The password is sent as the MD5 hash of the typed text, not as plain text.
        bean.setPassword(MD5.stringToMD5(editPassword.getEditableText().toString()));
        bean.setVcode(editVerlidation.getEditableText().toString());
        resetPasswordRequest.doPost(bean, new MsgResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // A null server message falls back to the local success string, so the dialog
                // always has text.
                if (msg == null) {
                    msg = context.getString(R.string.reset_password_success);
                }
                AppHelper.initBaseStyleDialog(ResetPasswordActivity.this)
                        .centerView(msg)
                        .addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {
                            @Override
                            public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                dialog.dismiss();
                                // Returning true after dismissing; the screen closes only when the
                                // user confirms the success dialog.
                                finish();
                                return true;
                            }
                        })
                        .show();
            }

            @Override
            public void onFinish() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onFinish();
            }
        });
    }

    /**
     * 验证码请求
     */
    private void postVerificationCode() {
        // Created once and reused for later code requests.
        if (smsCodeRequest == null) {
            smsCodeRequest = new SmsCodeRequest(context);
        }
        // The "modify" type goes with the phone number typed into the username field.
        VerificationCodeRequestBean bean = new VerificationCodeRequestBean("modify", editUsername.getEditableText().toString());
        smsCodeRequest.doPost(bean, new SmsCodeRequest.ResponseCallback() {
            @Override
            public void onError(String msg) {
                // Only the label is restored, letting the user tap send again; no message is shown
                // here.
                btnSendVerlidation.setText(R.string.send_validation);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String msg, VerificationCode resultEntity) {
                // An empty server message falls back to the local success string.
                if (TextUtils.isEmpty(msg)) {
                    ToastHelper.getInstance(ResetPasswordActivity.this).showToast(R.string.verification_code_success);
                } else {
                    ToastHelper.getInstance(ResetPasswordActivity.this).showToast(msg);
                }

                // The countdown length comes from the response, so each code request may lock the
                // button for a different time.
                banTime = resultEntity.getValid();
                // Until the first tick the label still shows the requesting text, so the button
                // stays locked.
                customTimer.start();

                // Registered only once; later successful requests reuse the same catcher, and
                // onDestroy unregisters it.
                if (smsCatcher == null) {
                    smsCatcher = SmsCatcher.registerSmsCatcher(ResetPasswordActivity.this, new SmsCatcher.SmsCatcherCallback() {
                        @Override
                        public void onAnalysisSuccess(String msg) {
                            // Only a non-empty parsed code overwrites the field and triggers the
                            // prompt.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastHelper.getInstance(ResetPasswordActivity.this).showToast(R.string.auto_set_validation_prompt);
                                editVerlidation.setText(msg);
                            }
                        }
                    });
                }
            }
        });
    }

}
