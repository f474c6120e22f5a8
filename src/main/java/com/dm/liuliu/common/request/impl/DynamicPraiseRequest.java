/*
 * Sends a praise for a dynamic and reports back the server's message and the praise's create_time.
 * Building the request only adds the route to the body from initRequestJson. The callback reads
 * the reply on the shared single-thread executor and posts the two values to onSuccess on the
 * Handler's thread. If either value is missing or of the wrong type, onSuccess receives null and 0
 * instead.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.PraiseRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * 动态点赞
 */
public class DynamicPraiseRequest extends BaseRequest<PraiseRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    /**
     * Unlike the list requests, this route has no page suffix and is sent unchanged.
     */
    String routeUrl="api/dynamic/praise";
    public DynamicPraiseRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(PraiseRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl",routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback callback, Handler handler) {
            super(context, callback, handler);
        }

        @Override
        public void onStatusSuccess(final int status,final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonObject jo=response.get("data").getAsJsonObject();
                        // create_time is read from the nested data object, while msg is read from
                        // the top level of the response. Both must be present for the success
                        // path.
                        final long time=jo.get("create_time").getAsLong();
                        final String msg=response.get("msg").getAsString();
                        // Both values are final locals so the posted Runnable can read them on the
                        // Handler's thread.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(msg,time);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("liuliu", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null message with a time of 0 marks a parse failure.
                                // Subclasses receive it through the same onSuccess method as a
                                // real result.
                                onSuccess(null,0);
                            }
                        });
                    }
                }
            });
        }

        /**
         * 获取成功的回调
         *  @param msg 返回的消息
         * @param time 返回的create_time
         */
        public abstract void onSuccess(String msg, long time);
    }

}
