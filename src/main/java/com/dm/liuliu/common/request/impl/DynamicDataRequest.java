/*
 * Loads one page of dynamics from a feed route and delivers them to a callback. By default the
 * route is one of three predefined ones; it is chosen by the two-argument constructor or by
 * routeUrl(), and getRequestContent appends pageIndex to it. When the reply arrives,
 * ResponseCallback parses data.count and the data.dynamic array on the ThreadPoolHelper executor
 * and decodes each item's content with EmojiUtils.decode. It then posts onSuccess to its Handler,
 * passing null and 0 on any parse failure.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.DynamicDataRequestBean;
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

/**
 * 动态请求
 */
public class DynamicDataRequest extends BaseRequest<DynamicDataRequestBean> {
    /**
     * These route prefixes end in "page/" because the page number is appended to whatever routeUrl
     * holds; a custom route passed in must follow the same shape.
     */
    public static final String ALL_ROUTE_URL = "api/dynamic/index/page/";
    public static final String FRIEND_ROUTE_URL = "api/Dynamic/FriendsList/page/";
    public static final String CLUB_ROUTE_URL = "api/dynamic/club/page/";
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Defaults to ALL_ROUTE_URL. For example, new DynamicDataRequest(context,
     * FRIEND_ROUTE_URL).page(2) sends "api/Dynamic/FriendsList/page/2".
     */
    String routeUrl = ALL_ROUTE_URL;
    int pageIndex = 1;

    public DynamicDataRequest(Context context) {
        super(context);
    }

    public DynamicDataRequest(Context context, String routeUrl) {
        super(context);
        this.routeUrl = routeUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DynamicDataRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl + pageIndex);
        return json.toString();
    }

    public DynamicDataRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    /**
     * Chainable alternative to the two-argument constructor; both the route and the page are read
     * only when getRequestContent runs.
     */
    public DynamicDataRequest routeUrl(String routeUrl) {
        this.routeUrl = routeUrl;
        return this;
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
                        final List<Dynamic> tempDataList;
                        final int count = jo.get("count").getAsInt();
                        // Items sit under "dynamic" here, not under "discover" as in the discovery
                        // requests.
                        JsonArray ja = jo.getAsJsonArray("dynamic");
                        tempDataList = gson.fromJson(ja, new TypeToken<List<Dynamic>>() {
                        }.getType());
                        // Decoding happens before posting, so the callback receives decoded
                        // content. If the array is missing, the null list makes this loop throw,
                        // and the catch reports null and 0.
                        for (Dynamic temp : tempDataList) {
                            temp.setContent(EmojiUtils.decode(temp.getContent()));
                        }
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
         * Receives the page and the total count, or null and 0 when parsing failed.
         */
        public abstract void onSuccess(List<Dynamic> dynamics, int count);
    }

}
