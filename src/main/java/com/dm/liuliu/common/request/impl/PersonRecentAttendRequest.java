/*
 * Fetches one page of DiscoveryBase entries from the "api/Discover/RecentJoin/page/" route through
 * the shared option endpoint, with the page number appended when the body is built.
 * ResponseCallback reads "count" and the "discover" array inside "data" on the ThreadPoolHelper
 * executor and maps them with Gson. It then posts onSuccess to the Handler's thread, passing null
 * and 0 if anything fails.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.PersonRecentAttendRequestBean;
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

public class PersonRecentAttendRequest extends BaseRequest<PersonRecentAttendRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/Discover/RecentJoin/page/";

    /**
     * Starts at 1 and stays at whatever page() last set, so reusing an instance repeats that page.
     */
    int pageIndex = 1;

    public PersonRecentAttendRequest(Context context) {
        super(context);
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * Runs on the Handler's thread. A null list means the reply could not be fully parsed.
         */
        abstract public void onSuccess(List<DiscoveryBase> resultEntity, int count);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {


                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();

                        // Throws when "data" is not an object or "count" is missing or
                        // non-numeric; the catch turns this into onSuccess(null, 0).
                        final int count = jo.get("count").getAsInt();
                        // If "discover" is absent this is null, and Gson returns a null list
                        // without throwing, so onSuccess can receive null together with a valid
                        // count.
                        JsonArray ja = jo.getAsJsonArray("discover");

                        final List<DiscoveryBase> tempDataList = gson.fromJson(ja, new TypeToken<List<DiscoveryBase>>() {
                        }.getType());


                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    } catch (final Exception e) {
                        // Errors are only logged at debug level; there is no separate error
                        // callback.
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
    public String getRequestContent(PersonRecentAttendRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // For example, page(4) makes the route "api/Discover/RecentJoin/page/4".
        json.addProperty("routeUrl", routeUrl + pageIndex);
        return json.toString();
    }

    /**
     * Returns this so the page can be set inline before sending; the value is not range-checked.
     */
    public PersonRecentAttendRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
