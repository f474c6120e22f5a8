/*
 * Sends login credentials to the dedicated login endpoint and turns a successful reply into an
 * access token plus a User. Unlike the option-route requests, it adds no "routeUrl"; the body is
 * just the JSON built from the bean. ResponseCallback parses on the ThreadPoolHelper executor and
 * posts results through the Handler. On any parse error it shows a server-error toast instead of
 * calling onSuccess, so onSuccess only ever receives parsed values.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.R;
import com.dm.liuliu.common.request.BaseCommonCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.LoginRequestBean;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * 登录请求
 */
public class LoginRequest extends BaseRequest<LoginRequestBean> {
    String url = AppConfig.HOST + "r=api/default/login";

    public LoginRequest(Context context) {
        super(context);
    }

    /**
     * Stores the given Handler in the inherited handler field; the one-argument constructor leaves
     * that field as BaseRequest sets it.
     */
    public LoginRequest(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(LoginRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseCommonCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, Handler handler) {
            super(context, handler);
        }

        /**
         * ssid receives the top-level "accessToken" string, not a value from inside "data".
         */
        abstract public void onSuccess(String ssid, User user);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing or JSON-null "accessToken" throws here, before "data" is read,
                        // and ends in the toast below.
                        final String accessToken = response.get("accessToken").getAsString();

                        JsonElement je = response.get("data");
                        JsonObject data = je.getAsJsonObject();

                        Gson gson = new Gson();
                        final User temp = gson.fromJson(data, User.class);

                        // The signature arrives encoded and is passed through EmojiUtils.decode
                        // before the User reaches onSuccess.
                        temp.setSignature(EmojiUtils.decode(temp.getSignature()));

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(accessToken, temp);
                            }
                        });
                    } catch (final Exception e) {
                        Log.d("RequestLog", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A failure shows R.string.server_error on the Handler's thread
                                // and never calls onSuccess, so code waiting on onSuccess gets no
                                // signal beyond the toast.
                                ToastHelper.getInstance(context).showToast(R.string.server_error);
                            }
                        });
                    }
                }
            });
        }
    }
}
