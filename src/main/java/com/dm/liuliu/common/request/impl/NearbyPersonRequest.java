/*
 * Fetches one page of UserBase records from the "api/dynamic/person/page/" route through the
 * shared option endpoint, with the page number appended when the body is built. ResponseCallback
 * reads "count" and the "dynamic" array from "data" on the ThreadPoolHelper executor and decodes
 * each signature. It then posts onSuccess on the Handler's thread with the list and count, or with
 * null and 0 on any failure.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.UserBase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class NearbyPersonRequest extends BaseRequest<BaseRequest.NullBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/dynamic/person/page/";

    /**
     * Starts at 1 and persists on the instance until page() changes it.
     */
    int pageIndex = 1;

    public NearbyPersonRequest(Context context) {
        super(context);
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * Runs on the Handler's thread. A null list with count 0 signals a parse failure, so
         * implementations must null-check.
         */
        abstract public void onSuccess(List<UserBase> resultEntity, int count);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();

                        // A missing "count" or a non-numeric value throws and is reported as
                        // onSuccess(null, 0).
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("dynamic");

                        final List<UserBase> tempDataList = gson.fromJson(ja, new TypeToken<List<UserBase>>() {
                        }.getType());

                        // Every signature is decoded before posting. If "dynamic" is absent the
                        // list is null and this loop throws, which the catch turns into
                        // onSuccess(null, 0).
                        for (UserBase temp: tempDataList) {
                            temp.setSignature(EmojiUtils.decode(temp.getSignature()));
                        }

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    } catch (final Exception e) {
                        // Errors are logged at debug level only; the caller sees the failure
                        // solely as a null list.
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
    public String getRequestContent(BaseRequest.NullBean bean) {
        JsonObject json = initRequestJson(bean);
        // For example, page(2) makes the route "api/dynamic/person/page/2".
        json.addProperty("routeUrl", routeUrl + pageIndex);
        return json.toString();
    }

    /**
     * Returns this for chaining and does no range check, so the value is used as given.
     */
    public NearbyPersonRequest page(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
