/*
 * Publishes a dynamic post. getRequestContent passes the bean's content through EmojiUtils.encode
 * before building the body, and the callback passes the returned content through
 * EmojiUtils.decode, so content is encoded on the way out and decoded on the way back. The nested
 * ResponseCallback parses data into a Dynamic in a ThreadPoolHelper executor task and posts it to
 * onSuccess through getHandler(). On any failure, onSuccess gets null.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.DynamicUploadRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Dynamic;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * 发布动态
 */
public class UploadDynamicRequest extends BaseRequest<DynamicUploadRequestBean> {


    /**
     * Shared option endpoint; the add action is chosen by routeUrl in the body.
     */
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/dynamic/add";

    /**
     * Unlike the other requests in this package, this one takes a Handler and stores it in the
     * inherited handler field.
     */
    public UploadDynamicRequest(Context context,Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DynamicUploadRequestBean bean) {

        // Skips encoding when the bean is null or the content is empty. The bean is changed in
        // place, so after this call it holds the encoded text rather than what the caller set.
        if (bean!= null&&!TextUtils.isEmpty(bean.getContent())){
            bean.setContent(EmojiUtils.encode(bean.getContent()));
        }

        JsonObject json = initRequestJson(bean);
        // The route travels in the body next to the bean's fields.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback callback, Handler handler) {
            super(context, callback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();



                        JsonElement je = response.get("data");
                        // If data is missing, Gson returns null and the next line throws, so the
                        // catch delivers onSuccess(null).
                        final Dynamic temp = gson.fromJson(je, Dynamic.class);
                        // Decodes the content that was encoded on upload before it reaches the UI.
                        temp.setContent(EmojiUtils.decode(temp.getContent()));


                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ResponseCallback.this.onSuccess(temp);
                            }
                        });

                    } catch (Exception e) {
                        Log.d("sportapp", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Null tells the caller the post could not be read back; the cause
                                // is only logged.
                                ResponseCallback.this.onSuccess(null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Called on the handler's thread with the created dynamic, or null on failure.
         */
        public abstract void onSuccess(Dynamic dynamic);
    }


}
