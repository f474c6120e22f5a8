/*
 * Fetches one page of the club list and turns the reply into Club objects. The page number is
 * stored in the request object and appended to routeUrl when the body is built, so page must be
 * set before the body is made. The nested callback parses data.count and data.discover off the
 * main thread and posts the list and the total back through the handler.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.ClubDataRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Club;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class ClubDataRequest extends BaseRequest<ClubDataRequestBean> {


    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/Discover/ClubList/page/";
    /**
     * Starts at 1, so a request built without calling page asks for the first page.
     */
    int pageIndex = 1;



    public ClubDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ClubDataRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // Appends the page number to the route; for example, pageIndex 3 gives
        // api/Discover/ClubList/page/3.
        json.addProperty("routeUrl", routeUrl+pageIndex);
        return json.toString();
    }

    /**
     * Returns this so the call can be chained, as in new ClubDataRequest(ctx).page(2). The value
     * stays for later bodies built with the same object.
     */
    public ClubDataRequest page(int page) {
        pageIndex = page;

        return this;
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenRefreshCallback, Handler handler) {
            super(context, tokenRefreshCallback, handler);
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
                        // A missing count throws here and goes to the catch. A missing discover
                        // array gives getAsJsonArray a null, which Gson turns into a null list
                        // rather than an exception.
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("discover");
                        final List<Club> tempDataList = gson.fromJson(ja, new TypeToken<List<Club>>() {
                        }.getType());

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList,count);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("app_log", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure is reported through the same onSuccess, with a null list
                                // and a count of 0, so implementations must handle a null list.
                                onSuccess(null,0);
                            }
                        });

                    }
                }
            });
        }

        public abstract void onSuccess(List<Club> clubList,int count);
    }


}
