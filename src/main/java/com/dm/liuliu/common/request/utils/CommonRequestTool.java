/*
 * Logs the user in, either with a username and password or with a third-party AuthBean, and later
 * re-runs the same login silently to refresh the access token. postLogin and postAuthLogin show a
 * loading dialog, post the request, save the result through onLoginSuccess or onAuthLoginSuccess,
 * and move the screen on. The saved "loginType" preference links the two halves: refreshToken
 * reads it to choose which stored credentials to replay. The dialog and both request objects are
 * fields kept across calls, so onDestory should be called when the owning screen goes away.
 */
package com.dm.liuliu.common.request.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.LoginRequestBean;
import com.dm.liuliu.common.request.impl.AuthLoginRequest;
import com.dm.liuliu.common.request.impl.LoginRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.constant.GlobalConstants;
import com.dm.liuliu.entity.User;
import com.dm.liuliu.module.main.activity.LoginActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.dm.liuliu.module.person.activity.BindMobileActivity;
import com.mitalia.thirdplatform.utils.AuthBean;
import com.umeng.analytics.MobclickAgent;

/**
 * request 公共工具类
 */
public class CommonRequestTool {
    private Context context;

    /**
     * Created on first use by postLogin or postToRefreshTokenByLocal and then reused, so whichever
     * runs first decides whether a Handler is passed in.
     */
    private LoginRequest loginRequest;
    private AuthLoginRequest authLoginRequest;
    /**
     * Replaced on each postLogin or postAuthLogin call that shows a dialog; the callbacks dismiss
     * whatever dialog is current when they finish.
     */
    private Dialog loadingDialog;

    public CommonRequestTool(Context context) {
        this.context = context;
    }

    /**
     * Dismisses the dialog and releases whichever request objects were created; fields still null
     * are skipped.
     */
    public void onDestory() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (loginRequest != null) {
            loginRequest.onDestory();
        }

        if (authLoginRequest != null) {
            authLoginRequest.onDestory();
        }
    }

    public static CommonRequestTool newInstance(Context context) {
        return new CommonRequestTool(context);
    }

    private void toLoginActivity(Context context) {
        // Skipped when the caller already is the login screen, so a failed login there does not
        // open a second copy; FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity further
        // down the stack.
        if (!(context instanceof LoginActivity)) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * post login
     *
     * @param username
     * @param password
     */
    public void postLogin(String username, String password) {
        // Always shows the loading dialog.
        postLogin(username, password, false);
    }

    /**
     *
     * @param username
     * @param password
     * @param hide true to skip the loading dialog
     */
    public void postLogin(String username, String password, boolean hide) {
        // 显示请求框
        if (!hide) {
            loadingDialog = AppHelper.initLoadingDialog(context, R.string.logining);
            loadingDialog.show();
        }

        final LoginRequestBean bean = new LoginRequestBean();
        bean.setUsername(username);
        // The password is upper-cased before sending, and this upper-cased value is what
        // onLoginSuccess stores, e.g. "abc1" is sent and saved as "ABC1".
        bean.setPassword(password.toUpperCase());

        if (loginRequest == null) {
            loginRequest = new LoginRequest(context);
        }
        loginRequest.doPost(bean, new LoginRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                // The isShowing check avoids dismissing a dialog that onDestory or an earlier
                // callback already closed, or that was never shown when hide was true.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // A failed login returns the user to the login screen after the superclass
                // callback has handled the message.
                toLoginActivity(context);
            }

            @Override
            public void onSuccess(String accessToken, User resultEntity) {
                // 去首页
                CommonRequestTool.onLoginSuccess(context, resultEntity, bean, accessToken);
                Intent intent = new Intent(context, MainFragmentActivity.class);
                context.startActivity(intent);
                // Closes the calling screen; if the context is not an Activity the cast throws,
                // the exception is ignored, and only the main screen is started.
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Stores the logged-in user in MyApp and writes the token, uid and credentials to preferences;
     * loginType "0" marks the session as a password login for refreshToken.
     */
    public static void onLoginSuccess(Context context, User user, LoginRequestBean param, String accessToken) {
        MyApp.getInstance().setUser(user);
        PreferenceUtils.setPrefString(context, "accessToken", accessToken);
        PreferenceUtils.setPrefInt(context, "uid", user.getUid());
        PreferenceUtils.setPrefString(context, "username", param.getUsername());
        PreferenceUtils.setPrefString(context, "password", param.getPassword());
        PreferenceUtils.setPrefString(context, "loginType", "0");
    }

    /**
     * post auth login
     */
    public void postAuthLogin(AuthBean bean) {
        // 显示请求框
        loadingDialog = AppHelper.initLoadingDialog(context, R.string.logining);
        // Unlike postLogin, the auth login always shows the dialog.
        loadingDialog.show();

        if (authLoginRequest == null) {
            authLoginRequest = new AuthLoginRequest(context);
        }
        authLoginRequest.doPost(bean, new AuthLoginRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                toLoginActivity(context);
            }

            @Override
            public void onSuccess(String accessToken, User resultEntity) {
                CommonRequestTool.onAuthLoginSuccess(context, resultEntity, bean, accessToken);

                // Navigation happens only when called from LoginActivity; from any other context
                // the login data is saved and nothing else changes.
                if (context instanceof LoginActivity) {
                    // Step 1 : 没绑定手机号的跳转到绑定Activity
                    if (TextUtils.isEmpty(MyApp.getInstance().getUser_2().getMobile())) {
                        // Started for a result with request code 2, so LoginActivity gets control
                        // back after the mobile number is bound.
                        Intent intent = new Intent(context, BindMobileActivity.class);
                        ((Activity) context).startActivityForResult(intent, 2);
                    } else {// Step 2: 已经绑定，去首页
                        // Only users who already have a mobile number are reported to
                        // MobclickAgent, under the name derived from the open type and with the
                        // openId as the account id.
                        String name = GlobalConstants.LoginType.getLoginTypeName(bean.getOpenType());
                        MobclickAgent.onProfileSignIn(name, bean.getOpenId());
                        Intent intent = new Intent(context, MainFragmentActivity.class);
                        context.startActivity(intent);
                        try {
                            ((Activity) context).finish();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the openType itself as loginType, so an auth session has a loginType other than "0"
     * as long as the open type differs from "0"; the saved openId, headImgUrl and authNickname are
     * what postToRefreshTokenByAuth sends again.
     */
    public static void onAuthLoginSuccess(Context context, User user, AuthBean bean, String accessToken) {
        MyApp.getInstance().setUser(user);
        PreferenceUtils.setPrefString(context, "accessToken", accessToken);
        PreferenceUtils.setPrefString(context, "openId", bean.getOpenId());
        PreferenceUtils.setPrefString(context, "loginType", bean.getOpenType());
        PreferenceUtils.setPrefString(context, "headImgUrl", bean.getHeadimgurl());
        PreferenceUtils.setPrefString(context, "authNickname", bean.getNickname());
    }

    public void refreshToken(TokenRefreshCallback callback, Handler handler) {
        // An empty result means no login has been saved yet.
        String loginType = PreferenceUtils.getPrefString(context, "loginType", "");

        if (!TextUtils.isEmpty(loginType)) {
            if ("0".equals(loginType)) {
                postToRefreshTokenByLocal(callback, handler);
            } else {
                postToRefreshTokenByAuth(callback, handler);
            }
        } else {
            // Without a saved login type no credentials can be replayed, so the user gets a toast
            // and the caller gets the error callback.
            ToastHelper.getInstance(context).showToast(R.string.access_illegal);
            callback.doTokenRefreshErrorCallBack();
        }
    }

    /**
     * Replays the saved username and password with no dialog and reports the result only through
     * the callback.
     */
    public void postToRefreshTokenByLocal(TokenRefreshCallback callback, Handler handler) {
        if (loginRequest == null) {
            // The handler is used only when this call creates the request; an instance made
            // earlier by postLogin is reused without it.
            loginRequest = new LoginRequest(context, handler);
        }
        final LoginRequestBean bean = new LoginRequestBean();

        String username = PreferenceUtils.getPrefString(context, "username", "");
        String password = PreferenceUtils.getPrefString(context, "password", "");

        // If either stored value is empty, no request is sent and the error callback is called at
        // once.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            bean.setUsername(username);
            // The stored password was already upper-cased by postLogin, so upper-casing it again
            // leaves it unchanged.
            bean.setPassword(password.toUpperCase());
            loginRequest.doPost(bean, new LoginRequest.ResponseCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onError(String msg) {
                    // 显示token失效dialog
                    callback.doTokenRefreshErrorCallBack();
                }

                @Override
                public void onSuccess(String accessToken, User resultEntity) {
                    // Writing the result again saves the new token while keeping loginType at "0".
                    CommonRequestTool.onLoginSuccess(context, resultEntity, bean, accessToken);
                    callback.doTokenRefreshSuccessCallBack();
                }
            });
        } else {
            callback.doTokenRefreshErrorCallBack();
        }
    }

    public void postToRefreshTokenByAuth(TokenRefreshCallback callback, Handler handler) {
        if (authLoginRequest == null) {
            authLoginRequest = new AuthLoginRequest(context, handler);
        }

        // All four values come from onAuthLoginSuccess; only openId and loginType are required, so
        // the nickname or image URL may be sent empty.
        String openId = PreferenceUtils.getPrefString(context, "openId", "");
        String openType = PreferenceUtils.getPrefString(context, "loginType", "");
        String headimgurl = PreferenceUtils.getPrefString(context, "headImgUrl", "");
        String nickname = PreferenceUtils.getPrefString(context, "authNickname", "");

        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openType)) {

            final AuthBean bean = new AuthBean();
            bean.setNickname(nickname);
            bean.setOpenType(openType);
            bean.setHeadimgurl(headimgurl);
            bean.setOpenId(openId);

            authLoginRequest.doPost(bean, new AuthLoginRequest.ResponseCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onError(String msg) {
                    // 显示token失效dialog
                    callback.doTokenRefreshErrorCallBack();
                }

                @Override
                public void onSuccess(String accessToken, User resultEntity) {
                    // Saves the fresh token and writes the same auth fields back, so the next
                    // refresh finds them again.
                    CommonRequestTool.onAuthLoginSuccess(context, resultEntity, bean, accessToken);
                    callback.doTokenRefreshSuccessCallBack();
                }
            });
        } else {
            callback.doTokenRefreshErrorCallBack();
        }
    }
}
