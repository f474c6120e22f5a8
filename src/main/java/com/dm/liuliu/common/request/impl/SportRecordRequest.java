/*
 * Requests one page of the user's sport records. The page number set through page() is added to
 * the route name when the body is built. The nested callback reads the "record" array inside the
 * reply's "data" object on a single-thread executor. It posts the parsed list back through its
 * handler, and any exception posts a null list.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.SportRecordRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.SportData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class SportRecordRequest extends BaseRequest<SportRecordRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/record/getRecord/page/";
    /**
     * Starts at 1 and keeps its last value across reuse of the same instance.
     */
    int pageIndex = 1;

    public SportRecordRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(SportRecordRequestBean sportRecordRequestBean) {

        JsonObject json = initRequestJson(sportRecordRequestBean);
        // For example, page(2) sends "api/record/getRecord/page/2", since the route already ends
        // with "/".
        json.addProperty("routeUrl",routeUrl + pageIndex);

        return json.toString();
    }


    /**
     * Returns this for chaining. Call it before the body is built.
     */
    public SportRecordRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
            super();
        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenRefreshCallback, Handler _handler) {
            super(context, tokenRefreshCallback, _handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A missing "data" key only yields null here. The dereference that follows is
                    // inside the try, so that case still ends in the catch.
                    JsonElement je = response.get("data");
                    try {
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();
                        // A missing "record" array gives null, and Gson then returns a null list,
                        // which is delivered through the success path.
                        JsonArray ja =  jo.getAsJsonArray("record");
                        List<SportData> tempDataList1 = gson.fromJson(ja, new TypeToken<List<SportData>>() {
                        }.getType());
                        final List<SportData> finalTempDataList = tempDataList1;
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The msg argument is null on this path; only the list carries the
                                // result.
                                onSuccess(null, finalTempDataList);
                            }
                        });


                    } catch (Exception e) {
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null list from this branch means parsing threw. A null list
                                // from an absent "record" array looks the same to the caller.
                                onSuccess(null, null);
                            }
                        });


                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the page of records, or with null.
         */
        public abstract void onSuccess(String msg, List<SportData> data);
    }
}
