/*
 * Fetches Notification records from the "getMyCommentList" route together with an unread total.
 * ResponseCallback reads the top-level "notreadtotal" and "data" fields on the ThreadPoolHelper
 * executor and decodes each record's content. It sends every outcome through doOnSuccess, which
 * posts onSuccess to the Handler's thread. Unlike the paged requests, both values here sit at the
 * top level of the response rather than inside a "data" object.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.NotificationDataRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Notification;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * 通知请求
 * <p>
 */

public class NotificationDataRequest extends BaseRequest<NotificationDataRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/default/getMyCommentList";

    public NotificationDataRequest(Context context) {
        super(context);
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * A null list with a real count means "data" was missing or not an array. An exception
         * gives null and 0.
         */
        abstract public void onSuccess(List<Notification> resultEntity, int notReadCount);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        // This is read before "data", so a missing or non-numeric "notreadtotal"
                        // fails the whole reply even when the list itself is fine.
                        final int count = response.get("notreadtotal").getAsInt();
                        JsonElement je = response.get("data");

                        // Unlike the other callbacks, a missing or non-array "data" is not treated
                        // as an error here, and the unread count is still delivered.
                        if (je != null && je.isJsonArray()) {

                            JsonArray ja = je.getAsJsonArray();

                            Gson gson = new Gson();

                            final List<Notification> tempDataList = gson.fromJson(ja, new TypeToken<List<Notification>>() {
                            }.getType());

                            // Each content string is decoded in place before the list leaves the
                            // worker thread.
                            for (Notification temp : tempDataList) {
                                temp.setContent(EmojiUtils.decode(temp.getContent()));
                            }

                            doOnSuccess(tempDataList, count);
                        } else {
                            doOnSuccess(null, count);
                        }


                    } catch (final Exception e) {
                        // Exceptions are logged at debug level and reported with count 0, dropping
                        // any unread total already read.
                        Log.d("RequestLog", "onValidatedResponse status=" + status + " exception", e);
                        doOnSuccess(null, 0);
                    }
                }
            });
        }

        /**
         * The single place that moves to the Handler's thread, so every branch above delivers on
         * the same thread. The parameters are final so the Runnable can capture them.
         */
        private void doOnSuccess(final List<Notification> resultEntity, final int count) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(resultEntity, count);
                }
            });
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(NotificationDataRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // The route is fixed with no page suffix, so any filtering must come from the bean's JSON.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
