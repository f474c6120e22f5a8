/*
 * State lives in preferences keyed by user id and open type. Three parallel arrays tie each row,
 * its state label and its display name to one open type by index. A row click reads that stored
 * state: a bound row asks for confirmation and then posts the unbind, while an unbound row runs
 * platform authorisation and then posts the bind. setBound is called only from the onSuccess
 * overrides of those two posts. Both request objects are created lazily and released in onDestroy.
 */
package com.dm.liuliu.module.person.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.CancelBindAccountRequestBean;
import com.dm.liuliu.common.request.impl.BindAccountRequest;
import com.dm.liuliu.common.request.impl.CancelBindAccountRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.constant.GlobalConstants;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.AuthBean;
import com.mitalia.thirdplatform.utils.UmengHelper;

/**
 * Binds or unbinds the QQ, WeChat and Weibo accounts of the current user. Binding authorises
 * with the platform (UmengHelper.performSSO) and sends the AuthBean to api/user/thirdBind;
 * unbinding sends the open type to api/user/removeThirdBind.
 * The user data holds no binding flags, so each row shows: the last bind/unbind done here, saved
 * per user and platform; before any, the platform the user signed in with counts as bound.
 */
public class BindAccountActivity extends CustomBaseActivity implements View.OnClickListener {

    // open types, the same numbers as UmengHelper.SsoType
    private static final String[] OPEN_TYPES = {
            GlobalConstants.LoginType.QQ, GlobalConstants.LoginType.WEIXIN, GlobalConstants.LoginType.SINA_WEIBO};
    /**
     * These arrays run parallel to OPEN_TYPES: index i in each belongs to the same platform, so
     * their orders must stay aligned.
     */
    private static final int[] ROW_IDS = {R.id.bind_account_qq, R.id.bind_account_weixin, R.id.bind_account_weibo};
    private static final int[] STATE_IDS = {
            R.id.bind_account_qq_state, R.id.bind_account_weixin_state, R.id.bind_account_weibo_state};
    private static final int[] NAME_IDS = {R.string.platform_qq, R.string.platform_weixin, R.string.platform_weibo};

    /**
     * Filled in onCreate with one label per open type, before showStates first reads them.
     */
    private TextView[] stateViews = new TextView[OPEN_TYPES.length];
    private BindAccountRequest bindAccountRequest;
    private CancelBindAccountRequest cancelBindAccountRequest;
    /**
     * Kept as a field because performSSO obtains it through onShowDialog, and the later callbacks
     * must dismiss that same dialog.
     */
    private Dialog authDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        AppHelper.initActivityStyle(this);
        initToolbar();
        for (int i = 0; i < OPEN_TYPES.length; i++) {
            findViewById(ROW_IDS[i]).setOnClickListener(this);
            stateViews[i] = (TextView) findViewById(STATE_IDS[i]);
        }
        showStates();
    }

    @Override
    protected void onDestroy() {
        // Pending HTTP work for this activity is cancelled through MyApp, then each request object
        // created here is released with onDestory.
        MyApp.getInstance().cancelHttpRequest(this);
        if (bindAccountRequest != null) {
            bindAccountRequest.onDestory();
        }
        if (cancelBindAccountRequest != null) {
            cancelBindAccountRequest.onDestory();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the platform's authorisation page answers here
        UmengHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_bind_account);
        View toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    private String stateKey(String openType) {
        // The key is per signed-in user and platform; for example, uid 42 gives "bindAccount42_"
        // followed by the open type. Other accounts on the device therefore keep separate state.
        return "bindAccount" + MyApp.getInstance().getUser_2().getUid() + "_" + openType;
    }

    private boolean isBound(String openType) {
        // An empty value means this user has never bound or unbound that platform on this screen.
        String state = PreferenceUtils.getPrefString(this, stateKey(openType), "");
        if (TextUtils.isEmpty(state)) {
            // Fallback: the platform whose open type equals the stored "loginType" counts as
            // bound, and every other platform counts as unbound.
            return openType.equals(PreferenceUtils.getPrefString(this, "loginType", ""));
        }
        // Any stored value other than "1" reads as unbound; setBound writes only "1" or "0".
        return "1".equals(state);
    }

    private void setBound(String openType, boolean bound) {
        PreferenceUtils.setPrefString(this, stateKey(openType), bound ? "1" : "0");
        // Redraws all three labels, because showStates recomputes each one from preferences.
        showStates();
    }

    private void showStates() {
        for (int i = 0; i < OPEN_TYPES.length; i++) {
            stateViews[i].setText(isBound(OPEN_TYPES[i]) ? R.string.account_bound : R.string.account_unbound);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
            return;
        }
        // There is no break, but the row ids are distinct, so at most one index matches a click.
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                if (isBound(OPEN_TYPES[i])) {
                    confirmUnbind(OPEN_TYPES[i], getString(NAME_IDS[i]));
                } else {
                    bind(OPEN_TYPES[i]);
                }
            }
        }
    }

    private void bind(final String openType) {
        // The open type string is parsed into the integer SSO type, so each OPEN_TYPES entry must
        // be a numeric string.
        UmengHelper.performSSO(this, Integer.parseInt(openType), new UmengHelper.OnAuthLoginCallback() {
            @Override
            public Dialog onShowDialog() {
                authDialog = AppHelper.initLoadingDialog(BindAccountActivity.this, R.string.authing);
                authDialog.show();
                return authDialog;
            }

            @Override
            public void onSuccess(AuthBean authBean) {
                // Authorisation alone binds nothing: the row changes only after sendBind's post
                // succeeds.
                authDialog.dismiss();
                sendBind(authBean);
            }

            @Override
            public void onError(String msg) {
                authDialog.dismiss();
            }

            @Override
            public void onCancel() {
                authDialog.dismiss();
            }
        });
    }

    private void sendBind(final AuthBean authBean) {
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();
        if (bindAccountRequest == null) {
            bindAccountRequest = new BindAccountRequest(this);
        }
        // The row marked bound is the one whose key uses authBean.getOpenType(), so the bean must
        // carry the same open type strings as OPEN_TYPES.
        bindAccountRequest.doPost(authBean, new MsgResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // State is saved and the labels are redrawn before the base callback runs.
                setBound(authBean.getOpenType(), true);
                super.onSuccess(msg);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void confirmUnbind(final String openType, String platformName) {
        AppHelper.initBaseStyleDialog(this)
                .centerView(getString(R.string.unbind_account_prompt, platformName))
                .addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {
                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                        // Confirming posts the unbind; the label changes only after that post
                        // succeeds.
                        sendUnbind(openType);
                        return false;
                    }
                })
                .addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                        return false;
                    }
                })
                .show();
    }

    /**
     * openType is final so the callback can mark that same platform unbound when the post
     * succeeds.
     */
    private void sendUnbind(final String openType) {
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();
        if (cancelBindAccountRequest == null) {
            cancelBindAccountRequest = new CancelBindAccountRequest(this);
        }
        CancelBindAccountRequestBean bean = new CancelBindAccountRequestBean();
        bean.setOpenType(openType);
        cancelBindAccountRequest.doPost(bean, new MsgResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                setBound(openType, false);
                super.onSuccess(msg);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }
}
