/*
 * Asks the server to send an SMS verification code and parses the reply. Its callback extends
 * BaseCommonCallback, not the business callback with token refresh, so no token is involved here.
 * The nested callback reads the "data" object as a VerificationCode and the optional "msg" string
 * on a single-thread executor. It then posts both back through its handler; any exception posts
 * nulls.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseCommonCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.VerificationCodeRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.VerificationCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

public class SmsCodeRequest extends BaseRequest<VerificationCodeRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/vcode/index";

    public SmsCodeRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(VerificationCodeRequestBean verificationCodeRequestBean) {

        JsonObject json = initRequestJson(verificationCodeRequestBean);
        json.addProperty("routeUrl",routeUrl);

        return json.toString();
    }

    /**
     * Its constructor takes only a context and a handler, because this callback has no token
     * refresh step.
     */
    public static abstract class ResponseCallback extends BaseCommonCallback {

        public ResponseCallback() {
            super();
        }

        public ResponseCallback(Context context, Handler _handler) {
            super(context,_handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Gson returns null when "data" is absent, so a reply with no data still
                    // reaches onSuccess with a null code and whatever msg was sent.
                    VerificationCode data = null;
                    try {
                        Gson gson = new Gson();
                        JsonElement je = response.get("data");
                        data = gson.fromJson(je, VerificationCode.class);

                        JsonElement je1 = response.get("msg");
                        // A missing "msg" key gives a null message rather than an exception.
                        final String msg = je1 == null ? null : je1.getAsString();

                        final VerificationCode finalData = data;
                        // Posting through getHandler() moves delivery off the executor and onto
                        // the handler's thread.
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(msg,finalData);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Both values are null here, so callers cannot tell a failure from
                                // a reply with no data and no msg.
                                onSuccess(null, null);
                            }
                        });

                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the server message and the parsed code, either of
         * which may be null.
         */
        public abstract void onSuccess(String msg, VerificationCode data);
    }
}
