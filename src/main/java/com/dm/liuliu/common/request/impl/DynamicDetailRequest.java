/*
 * Builds the request for one dynamic's detail and turns the server reply into a Dynamic for the
 * caller. On the request side, the route name is added to the JSON that initRequestJson returns.
 * On the reply side, the "data" object is parsed on a shared single-thread executor, the emoji in
 * its content are decoded, and the result is posted to onSuccess through the callback's Handler.
 * Parse failures reach no error callback: they are logged and delivered as onSuccess(null), so
 * callers must check for null.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.DynamicDetailRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Dynamic;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * 获取动态详情
 */
public class DynamicDetailRequest extends BaseRequest<DynamicDetailRequestBean> {

    /**
     * Every request class shown uses this same URL. The operation is chosen by the routeUrl
     * property in the body, not by the URL.
     */
    String url=AppConfig.HOST + "r=api/default/option";
    String routeUrl="api/dynamicDetail/getDetail";
    public DynamicDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DynamicDetailRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // This is added after initRequestJson, so a bean field named routeUrl would be replaced by
        // this value.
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
            // Gson parsing and emoji decoding run off the calling thread on a single-thread
            // executor. Replies handed to it are therefore parsed one at a time, in the order they
            // were submitted.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();
                        // "data" must be a JSON object. If it is missing, null or an array, this
                        // line throws and control goes to the catch below.
                        JsonObject jo=response.get("data").getAsJsonObject();
                        final Dynamic temp = gson.fromJson(jo, Dynamic.class);
                        // Content goes through EmojiUtils.decode before delivery. Any exception
                        // thrown there is also caught below and turns into a null result.
                        temp.setContent(EmojiUtils.decode(temp.getContent()));
                        // Posting to the Handler makes onSuccess run on the Handler's thread, not
                        // on the executor thread.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(temp);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception from parsing or decoding is logged with the status and
                        // becomes onSuccess(null), not a separate error callback.
                        Log.d("liuliu", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * 获取成功的回调
         *
         * @param temp 动态详情，解析失败时为null
         */
        public abstract void onSuccess(Dynamic temp);
    }

}
