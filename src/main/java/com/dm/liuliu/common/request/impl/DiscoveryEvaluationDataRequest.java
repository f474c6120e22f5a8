/*
 * Fetches two lists, Evaluation entries and Satisfaction entries, and delivers both together. The
 * request is the JSON from initRequestJson plus a fixed route, with no paging. ResponseCallback
 * reads the "Lable" and "Satisfaction" arrays from data on the ThreadPoolHelper executor,
 * deserializes them with Gson, and posts onSuccess with both lists to its Handler.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.EvaluationRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Evaluation;
import com.dm.liuliu.entity.Satisfaction;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/***
 * 获取评论标签和满意度
 *
 */
public class DiscoveryEvaluationDataRequest extends BaseRequest<EvaluationRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/DiscoverComments/GetCommentsByDiscoverid";

    public DiscoveryEvaluationDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(EvaluationRequestBean bean) {
        // No page number or extra route segment is added; everything else in the body comes from
        // the bean via initRequestJson.
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenRefresh, Handler handler) {
            super(context, tokenRefresh, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();
                        final List<Evaluation> tempDataList1;
                        final List<Satisfaction> tempDataList2;
                        // Keys are matched exactly as written, including case. If either key is
                        // absent, Gson turns the null element into a null list rather than
                        // throwing, so one list can be null while the other is filled.
                        JsonArray ja1 = jo.getAsJsonArray("Lable");
                        JsonArray ja2 = jo.getAsJsonArray("Satisfaction");
                        tempDataList1 = gson.fromJson(ja1, new TypeToken<List<Evaluation>>() {}.getType());
                        tempDataList2 = gson.fromJson(ja2, new TypeToken<List<Satisfaction>>() {}.getType());
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onSuccess(tempDataList1, tempDataList2);
                            }
                        });
                    } catch (Exception e) {
                        // Failures such as a missing data object drop both results, and onSuccess
                        // receives null for each list.
                        Log.d("appdev", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onSuccess(null, null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Implementations must handle a null in either argument, both after a normal reply and
         * after a failure.
         */
        public abstract void onSuccess(List<Evaluation> evaluations, List<Satisfaction> satisfactions);
    }

}
