/*
 * Runs the sign-up screen: the user enters a phone number, password, SMS verification code and
 * nickname, asks the server to text a code, and then submits the registration. A successful code
 * request starts a countdown on the send button, using the server's validity value as its length,
 * and registers an SMS listener that can fill in the code itself. The send button's label also
 * acts as its state, so a click only sends a request while the label reads the send_validation
 * text. After a successful registration the screen either logs in at once or hands the credentials
 * back to the activity that started it. onDestroy releases the requests, the timer and the SMS
 * listener.
 */
package com.dm.liuliu.module.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.bean.RegisterRequestBean;
import com.dm.liuliu.common.request.bean.VerificationCodeRequestBean;
import com.dm.liuliu.common.request.impl.RegisterRequest;
import com.dm.liuliu.common.request.impl.SmsCodeRequest;
import com.dm.liuliu.common.request.utils.CommonRequestTool;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.entity.VerificationCode;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.utils.MD5;
import com.mitalia.commonutils.utils.MatchUtils;
import com.mitalia.commonutils.utils.SmsCatcher;
import com.mitalia.commonutils.utils.TimerHelper;

public class RegisterActivity extends CustomBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private View btnRigister;
    private View btnToLogin;
    private TextView btnSendVerlidation;
    private EditText editNickname;
    private EditText editUsername;
    private EditText editPassword;
    private EditText editVerlidation;
    private Context context;

    TimerHelper customTimer;
    /**
     * Countdown length in seconds, taken from the valid value of the last code response. The timer
     * callback subtracts the elapsed seconds from it.
     */
    private long banTime;
    SmsCatcher smsCatcher;
    SmsCodeRequest smsCodeRequest;
    RegisterRequest registerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancels HTTP calls still tied to this context before the helpers below are released.
        MyApp.getInstance().cancelHttpRequest(context);
        // Each helper is created lazily, on first use, so any of them may still be null here.
        if (smsCatcher != null) {
            smsCatcher.unRegisterSmsCatcher(this);
        }
        if (customTimer != null) {
            customTimer.onDestory();
        }
        if (smsCodeRequest != null) {
            smsCodeRequest.onDestory();
        }
        if (registerRequest != null) {
            registerRequest.onDestory();
        }
        super.onDestroy();
    }

    private void init() {
        context = this;
        customTimer = new TimerHelper(new TimerHelper.TimeCallback() {
            @Override
            public void onTimeChange(long timeTotal, long peroid) {
                // For example, with banTime 60 and timeTotal 15300 ms, this gives 60 - 15 = 45 and
                // the label shows "45s". Once the value reaches zero, the send_validation label
                // comes back, and that label is what onClick checks before it sends another
                // request.
                long second = banTime - (timeTotal / 1000);
                if (second > 0) {
                    btnSendVerlidation.setText(second + "s");
                } else {
                    btnSendVerlidation.setText(R.string.send_validation);
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbar_title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_register);
    }

    private void initView() {
        btnRigister = findViewById(R.id.register_btn_register);
        btnRigister.setOnClickListener(this);
        btnToLogin = findViewById(R.id.register_btn_to_login);
        btnToLogin.setOnClickListener(this);
        btnSendVerlidation = (TextView) findViewById(R.id.register_btn_send_verlidation);
        btnSendVerlidation.setOnClickListener(this);

        editNickname = (EditText) findViewById(R.id.register_nickname_edit);
        editUsername = (EditText) findViewById(R.id.register_username_edit);
        editPassword = (EditText) findViewById(R.id.register_password_edit);
        editVerlidation = (EditText) findViewById(R.id.register_verification_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_send_verlidation:
                TextView tv = (TextView) v;
                // This comparison is the guard against repeated sends. While the label shows a
                // countdown or the requesting text, the click does nothing.
                if (getString(R.string.send_validation).equals(tv.getText())) {
                    if (validatePhone()) {
                        postVerificationCode();
                        // The label changes right after the request is posted, so further clicks
                        // are ignored until onSuccess starts the countdown or onError restores the
                        // label.
                        btnSendVerlidation.setText(R.string.requesting);
                    }
                }
                break;
            case R.id.register_btn_register:
                if (validate()) {
                    postRegister();
                }
                break;
            case R.id.register_btn_to_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // Finishing keeps this screen off the back stack once the user switches to login.
                finish();
                break;
            default:
                break;
        }
    }

    private boolean validate() {
        // The checks run in order and stop at the first failure, so at most one error dialog
        // appears per click.
        return validatePhone() && validatePassword() && validateVerificationCode();
    }

    private boolean validatePhone() {
        boolean dataCorrectFlag = false;
        String phone = editUsername.getEditableText().toString();
        // An empty number gets its own message. Any other number that isMobileNO rejects gets the
        // format message.
        if ("".equals(phone)) {
            AppHelper.initBaseStyleDialog(this)
                    .centerView(R.string.phone_no_null)
                    .addButton(R.string.confirm).show();
        } else if (!MatchUtils.isMobileNO(phone)) {
            AppHelper.initBaseStyleDialog(this)
                    .centerView(R.string.phone_no_match)
                    .addButton(R.string.confirm).show();
        } else {
            dataCorrectFlag = true;
        }
        return dataCorrectFlag;
    }

    private boolean validatePassword() {
        boolean dataCorrectFlag = false;
        String pwd = editPassword.getEditableText().toString();
        // A missing password and a password that fails isMyBusinessPwd show different dialogs.
        if (TextUtils.isEmpty(pwd)) {
            AppHelper.initBaseStyleDialog(this)
                    .centerView(R.string.pwd_require)
                    .addButton(R.string.confirm).show();
        } else if (!MatchUtils.isMyBusinessPwd(pwd)) {
            AppHelper.initBaseStyleDialog(this)
                    .centerView(R.string.pwd_match_error)
                    .addButton(R.string.confirm).show();
        } else {
            dataCorrectFlag = true;
        }
        return dataCorrectFlag;
    }

    private boolean validateVerificationCode() {
        // Only an empty code fails here. Its length and content are not checked before submission.
        boolean dataCorrectFlag = true;
        String vcode = editVerlidation.getEditableText().toString();
        if ("".equals(vcode)) {
            AppHelper.initBaseStyleDialog(this)
                    .centerView(R.string.verification_code_no_null)
                    .addButton(R.string.confirm).show();
            dataCorrectFlag = false;
        }
        return dataCorrectFlag;
    }

    private void postRegister() {
        // The dialog is kept as a final local so that onFinish can dismiss it.
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();
        // The request object is reused across taps and released in onDestroy.
        if (registerRequest == null) {
            registerRequest = new RegisterRequest(context);
        }
        final RegisterRequestBean bean = new RegisterRequestBean();
        bean.setUsername(editUsername.getEditableText().toString());
        // The password is hashed with MD5 before sending. The same hash is what gets returned to
        // the caller or passed to postLogin, so the plain text never leaves this method.
        bean.setPassword(MD5.stringToMD5(editPassword.getEditableText().toString()));
        bean.setVcode(editVerlidation.getEditableText().toString());
        bean.setNickname(editNickname.getEditableText().toString());
        registerRequest.doPost(bean, new RegisterRequest.ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // getCallingActivity is null when this screen was opened with startActivity rather
                // than startActivityForResult, so there is no caller waiting for a result.
                if (getCallingActivity() == null) {
                    // Opened without a caller (from the introduction): log in here, as LoginActivity
                    // does with the result; the login closes this screen.
                    new CommonRequestTool(context).postLogin(bean.getUsername(), bean.getPassword());
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads these "username" and "password" extras. The password value is
                // the MD5 hash, not the typed text.
                bundle.putString("username", bean.getUsername());
                bundle.putString("password", bean.getPassword());
                intent.putExtras(bundle);
                RegisterActivity.this.setResult(Activity.RESULT_OK, intent);
                RegisterActivity.this.finish();
            }

            @Override
            public void onFinish() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    private void postVerificationCode() {
        if (smsCodeRequest == null) {
            smsCodeRequest = new SmsCodeRequest(context);
        }
        // The "register" value marks the purpose of the code, and the number comes from the
        // username field.
        VerificationCodeRequestBean bean = new VerificationCodeRequestBean("register", editUsername.getEditableText().toString());
        smsCodeRequest.doPost(bean, new SmsCodeRequest.ResponseCallback() {

            @Override
            public void onSuccess(String msg, VerificationCode resultEntity) {
                if (TextUtils.isEmpty(msg)) {
                    ToastHelper.getInstance(RegisterActivity.this).showToast(R.string.verification_code_success);
                } else {
                    ToastHelper.getInstance(RegisterActivity.this).showToast(msg);
                }
                // banTime is set before the timer starts, so the first tick already counts down
                // from the new value.
                banTime = resultEntity.getValid();
                customTimer.start();
                // The SMS listener is registered only after the first successful code request.
                // Later requests reuse it, and onDestroy unregisters it.
                if (smsCatcher == null) {
                    smsCatcher = SmsCatcher.registerSmsCatcher(RegisterActivity.this, new SmsCatcher.SmsCatcherCallback() {
                        @Override
                        public void onAnalysisSuccess(String msg) {
                            // An empty result from the SMS parser is ignored, so the field keeps
                            // whatever the user typed.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastHelper.getInstance(RegisterActivity.this).showToast(R.string.auto_set_validation_prompt);
                                editVerlidation.setText(msg);
                            }
                        }
                    })
                            .targetString(getString(R.string.app_name))
                            .codeLength(4);
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Restoring the label lets the user ask for a code again after a failed request.
                btnSendVerlidation.setText(R.string.send_validation);
            }

            // Nothing to release here, because the code request shows no loading dialog.
            @Override
            public void onFinish() {
            }
        });
    }
}
