/*
 * Fetches one page of Dynamic posts from the "api/Dynamic/DynamicListByUid/page/" route through
 * the shared option endpoint, with the page number appended when the body is built.
 * ResponseCallback reads "count" and the "dynamic" array inside "data" on the ThreadPoolHelper
 * executor and decodes each post's content. It posts the list and count to onSuccess on the
 * Handler's thread, or null and 0 on any failure.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.PersonRecentPublishRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Dynamic;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class PersonRecentPublishRequest extends BaseRequest<PersonRecentPublishRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/Dynamic/DynamicListByUid/page/";

    /**
     * Starts at 1 and keeps the last value set through page() for every later body built from this
     * instance.
     */
    int pageIndex = 1;

    public PersonRecentPublishRequest(Context context) {
        super(context);
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * Runs on the Handler's thread. A null list with count 0 marks a failed parse, so
         * implementations must check for null.
         */
        abstract public void onSuccess(List<Dynamic> resultEntity, int count);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {


                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();

                        // A missing "count" or a "data" that is not an object throws and is
                        // reported as onSuccess(null, 0).
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("dynamic");

                        final List<Dynamic> tempDataList = gson.fromJson(ja, new TypeToken<List<Dynamic>>() {
                        }.getType());

                        // Decoding happens on the worker thread so the UI receives readable text.
                        // If "dynamic" is absent the list is null, this loop throws, and the catch
                        // reports a failure.
                        for (Dynamic temp : tempDataList) {
                            temp.setContent(EmojiUtils.decode(temp.getContent()));
                        }

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    } catch (final Exception e) {
                        // The exception is logged at debug level and never reaches the caller, who
                        // sees only the null list.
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

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(PersonRecentPublishRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // For example, page(2) makes the route "api/Dynamic/DynamicListByUid/page/2".
        json.addProperty("routeUrl", routeUrl + pageIndex);
        return json.toString();
    }

    /**
     * Returns this for chaining; the value is used without checks.
     */
    public PersonRecentPublishRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
