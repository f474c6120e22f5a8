/*
 * Builds the body for a paged information search and parses the reply. The request posts to the
 * shared option endpoint and names the real route in a "routeUrl" property, adding the page number
 * only when the body is built, so page() must be called before getRequestContent to have any
 * effect. ResponseCallback parses the JSON on the ThreadPoolHelper executor, then posts onSuccess
 * through the callback's Handler. It passes either the mapped list with its total count, or null
 * and 0 when parsing fails.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.InformationSearchRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Information;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * 资讯数据搜索
 * <p>
 */

public class InformationDataSearchRequest extends BaseRequest<InformationSearchRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/information/search/page/";

    /**
     * Starts at 1 and keeps the last value set, so reusing an instance sends the same page again
     * unless page() is called first.
     */
    int pageIndex = 1;

    public InformationDataSearchRequest(Context context) {
        super(context);
    }



    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(InformationSearchRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // For example, with pageIndex 3 the route becomes "api/information/search/page/3".
        json.addProperty("routeUrl", routeUrl + pageIndex);
        return json.toString();
    }



    /**
     * Returns this so it can be chained before sending. There is no range check, so 0 or a
     * negative value goes into the route as is.
     */
    public InformationDataSearchRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * Runs on the Handler's thread. A null list with count 0 means the reply could not be
         * parsed, so implementations must check for null.
         */
        abstract public void onSuccess(List<Information> resultEntity, int count);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();

                        // A missing "count" or a "data" that is not an object throws here and
                        // lands in the catch below.
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("information");

                        // getAsJsonArray returns null when "information" is absent, and Gson maps
                        // a null element to a null list without throwing, so onSuccess can also
                        // get null with a real count.
                        final List<Information> tempDataList = gson.fromJson(ja, new TypeToken<List<Information>>() {
                        }.getType());


                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    } catch (final Exception e) {
                        // Any parse error is logged at debug level and reported as onSuccess(null,
                        // 0); there is no separate failure callback.
                        Log.d("RequestLog", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(null, 0);
                            }
                        });
                    }
                }
            });
        }
    }
}
