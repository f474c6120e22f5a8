/*
 * Sends registration data to the register endpoint, using the bean's JSON as the body, and on
 * success shows the server's "msg" text. Unlike the other callbacks here, onStatusSuccess works on
 * the calling thread with no executor and no Handler post.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseCommonCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.RegisterRequestBean;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;

/**
 * 注册请求
 * <p>
 */

public class RegisterRequest extends BaseRequest<RegisterRequestBean> {
    String url = AppConfig.HOST + "r=api/default/register";

    public RegisterRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(RegisterRequestBean bean) {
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
         * Not abstract: by default it shows msg as a toast, and subclasses override it to act on
         * success. It runs on whichever thread called onStatusSuccess.
         */
        public void onSuccess(final String msg) {

            ToastHelper.getInstance(context).showToast(msg);

        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            try {
                // A missing or JSON-null "msg" throws here and is only logged at warn level, so
                // onSuccess is never called and the user sees nothing.
                final String msgStr = response.get("msg").getAsString();

                onSuccess(msgStr);
            } catch (Exception e) {

                Log.w("RequestLog", "MsgResponseCallback onStatusSuccess status=" + status + " exception", e);

            }
        }
    }
}
