/*
 * Uploads a share image for a sport record, sending the UploadShareImageRequestBean through
 * initRequestJson with the routeUrl of the share action. Unlike the other upload callbacks here,
 * ResponseCallback reads no data object. It takes msg and url from the top level of the response
 * in a ThreadPoolHelper executor task and posts both strings to onSuccess through getHandler(). If
 * either field is missing, onSuccess receives two nulls.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.UploadShareImageRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * @description:上传图片接口
 */
public class UploadSportMapRequest extends BaseRequest<UploadShareImageRequestBean> {


    /**
     * Shared option endpoint; routeUrl selects the share action.
     */
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/record/shareRecord";

    public UploadSportMapRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(UploadShareImageRequestBean bean) {

        JsonObject json = initRequestJson(bean);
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
                        JsonElement je1 = response.get("msg");
                        final String msg = je1.getAsString();

                        // The image address is read from a top-level url key, a sibling of msg,
                        // not from inside data.
                        JsonElement je2 = response.get("url");
                        // A missing url key, or one holding an object or array, throws here and
                        // sends the flow to the catch.
                        final String tempUrl = je2.getAsString();

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ResponseCallback.this.onSuccess(msg, tempUrl);
                            }
                        });

                    } catch (Exception e) {
                        Log.d("sportapp", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure is reported as onSuccess with both values null, so
                                // callers test url for null.
                                ResponseCallback.this.onSuccess(null, null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Called on the handler's thread with the server message and the uploaded image URL.
         */
        public abstract void onSuccess(String msg, String url);
    }


}
