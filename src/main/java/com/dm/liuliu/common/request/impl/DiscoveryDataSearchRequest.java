/*
 * Runs a paged discovery search and returns the results to a callback, typed by kind.
 * getRequestContent takes the JSON from initRequestJson and adds the search route with the current
 * page number appended. On a reply, ResponseCallback parses data.count and data.discover on the
 * ThreadPoolHelper executor. It deserializes the array as Campaign, Course or Space according to
 * the code it was built with, and posts onSuccess to its Handler; when parsing throws, onSuccess
 * gets null and 0 instead.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.DiscoveryDataSearchRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Campaign;
import com.dm.liuliu.entity.Course;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.Space;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 搜索请求
 *
 */
public class DiscoveryDataSearchRequest extends BaseRequest<DiscoveryDataSearchRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * The page number is appended directly: with the default pageIndex of 1, the route becomes
     * "api/Discover/Search/page/1".
     */
    String routeUrl = "api/Discover/Search/page/";
    int pageIndex = 1;

    public DiscoveryDataSearchRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DiscoveryDataSearchRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl + pageIndex);
        return json.toString();
    }

    /**
     * Chainable setter. The value is read only when getRequestContent builds the body, so it must
     * be set before sending.
     */
    public DiscoveryDataSearchRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        /**
         * Codes accepted by the int constructor; any other value matches no case in the switch,
         * which leaves classType null.
         */
        public static final int TYPE_CAMPAIGN = 1;
        public static final int TYPE_COURSE = 2;
        public static final int TYPE_SPACE = 3;
        private int type = TYPE_CAMPAIGN;

        public ResponseCallback(int type) {
            this.type = type;
        }

        /**
         * Leaves type at TYPE_CAMPAIGN, so callbacks made this way always parse search results as
         * Campaign.
         */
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
                        final List<? extends DiscoveryBase> tempDataList;
                        // The count is read on its own, so an empty discover array still delivers
                        // the server's total; a missing count throws and goes to the catch.
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("discover");
                        Type classType = null;
                        switch (type) {
                            case TYPE_CAMPAIGN:
                                classType = new TypeToken<List<Campaign>>() {}.getType();
                                break;
                            case TYPE_COURSE:
                                classType = new TypeToken<List<Course>>() {}.getType();
                                break;
                            case TYPE_SPACE:
                                classType = new TypeToken<List<Space>>() {}.getType();
                                break;
                        }
                        // Gson builds the concrete subclass list from the chosen token; for type
                        // 3, each element becomes a Space.
                        tempDataList = gson.fromJson(ja, classType);
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("appdev", "onValidatedResponse status=" + status + " exception", e);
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

        /**
         * Called on the Handler's thread with either the parsed page and total count or, after a
         * parse failure, null and 0.
         */
        public abstract void onSuccess(List<? extends DiscoveryBase> discoveries, int count);
    }

}
