/*
 * Requests one page of publish entries for the club and parses the reply into DiscoveryBase
 * objects plus a total count. The body is initRequestJson's JSON with a routeUrl ending in the
 * page number from page(). The callback expects "data" to be an object holding "count" and a
 * "discover" array, and it parses both on a background executor. It then posts them to the
 * handler's thread. Any failure is logged and reported as onSuccess(null, 0).
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.ClubRecentPublishRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.DiscoveryBase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class ClubRecentPublishDataRequest extends BaseRequest<ClubRecentPublishRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Page 2 yields "api/Discover/MyClub/page/2" in the body.
     */
    String routeUrl = "api/Discover/MyClub/page/";
    /**
     * Default page 1; page() overwrites it and the new value sticks for every later request from
     * this instance.
     */
    int pageIndex = 1;


    public ClubRecentPublishDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ClubRecentPublishRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The same option URL serves all routes, so this property is what picks this listing and
        // page.
        json.addProperty("routeUrl", routeUrl+pageIndex);
        return json.toString();
    }


    /**
     * Chainable setter; it must run before getRequestContent for the page to be used.
     */
    public ClubRecentPublishDataRequest page(int pageIndex){
        this.pageIndex=pageIndex;
        return this;
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
            super();
        }

        public ResponseCallback(final Context context, final TokenRefreshCallback tokenCallback, final Handler handler) {
            super(context, tokenCallback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            // Work happens on the executor so the JSON parsing does not block the caller; results
            // return via the handler.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        // Here "data" must be an object rather than an array; an array or a
                        // missing field throws into the catch.
                        final JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();
                        // The count is read before the entries, so a reply without "count" fails
                        // as a whole even when entries exist.
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("discover");
                        // Entries are passed on as Gson builds them, with no EmojiUtils pass as
                        // other lists here get.
                        final List<DiscoveryBase> tempDataList = gson.fromJson(ja, (new TypeToken<List<DiscoveryBase>>() {
                        }).getType());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList,count);
                            }
                        });
                    }catch (Exception e){
                        // Logged only; the subclass sees the failure as a null list and a zero
                        // count.
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(null,0);
                            }
                        });
                    }
                }
            });
        }

        /**
         * count is the server's total from "count", not the size of data; both are null and 0 when
         * parsing failed.
         */
        public abstract void onSuccess(List<DiscoveryBase> data,int count);
    }
}
