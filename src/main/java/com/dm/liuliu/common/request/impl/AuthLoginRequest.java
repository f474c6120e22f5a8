/*
 * Builds the third-party login request from an AuthBean and parses its reply. The request posts
 * straight to the thirdLogin endpoint, with no routeUrl property. The nested callback parses off
 * the main thread: it reads the access token and the user record, then passes both to onSuccess
 * through the handler. If parsing fails, it shows a server error toast instead.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.R;
import com.dm.liuliu.common.request.BaseCommonCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;
import com.mitalia.thirdplatform.utils.AuthBean;

public class AuthLoginRequest extends BaseRequest<AuthBean>{

    String url = AppConfig.HOST + "r=api/default/thirdLogin";

    public AuthLoginRequest(Context context) {
        super(context);
    }

    /**
     * Stores the given Handler in the inherited handler field; the one-argument constructor leaves
     * that field untouched.
     */
    public AuthLoginRequest(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(AuthBean bean) {
        JsonObject json = initRequestJson(bean);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseCommonCallback{
        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            // Parsing is handed to a single-thread executor. Results come back through
            // getHandler().post, so onSuccess runs on the handler's thread, not on the executor's.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing accessToken, or a data value that is not an object, throws
                        // here and lands in the catch, so onSuccess never receives partial data.
                        final String accessToken = response.get("accessToken").getAsString();
                        JsonElement je = response.get("data");
                        JsonObject data = je.getAsJsonObject();
                        Gson gson = new Gson();
                        final User temp = gson.fromJson(data, User.class);
                        // The signature is passed through EmojiUtils.decode before the user
                        // reaches onSuccess.
                        temp.setSignature(EmojiUtils.decode(temp.getSignature()));
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(accessToken, temp);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("app_log", "onValidatedResponse status=" + status + " exception", e);
                        // On failure onSuccess is not called at all; the only outcome is the
                        // server_error toast.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.getInstance(context).showToast(R.string.server_error);
                            }
                        });
                    }
                }
            });
        }

        public abstract void onSuccess(String accessToken, User entity);
    }
}
