/*
 * Fetches the detail of one sport record and parses it. The bean becomes request JSON tagged with
 * a fixed route name, and the body is posted to the shared option endpoint. The nested callback
 * turns the reply's "data" object into a SportData on a single-thread executor. It posts the
 * result back through its handler, and on any exception it posts null.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.SportRecordDetailRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.SportData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

public class SportRecordDetailRequest extends BaseRequest<SportRecordDetailRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/record/getRecordDetail";

    public SportRecordDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(SportRecordDetailRequestBean sportRequestBean) {
        // Whatever identifies the record comes from the bean through initRequestJson; only the
        // route name is added here.
        JsonObject json = initRequestJson(sportRequestBean);
        json.addProperty("routeUrl",routeUrl);


        return json.toString();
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
            // Parsing runs on the executor, so deserializing a large record does not hold up the
            // caller. The result is delivered through getHandler().
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    SportData sportData = null;
                    try {
                        Gson gson = new Gson();
                        // A missing "data" key makes response.get return null, and the chained
                        // call then throws into the catch. A non-object value throws the same way.
                        JsonObject dataJson = response.get("data").getAsJsonObject();
                        // Only fields whose names match are filled; SportData fields with no
                        // counterpart in the reply keep their defaults.
                        sportData = gson.fromJson(dataJson,SportData.class);

                        final SportData finalSportData = sportData;
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // On this path the parsed record is never null, because a null
                                // "data" value would already have thrown.
                                onSuccess(finalSportData);
                            }
                        });


                    } catch (Exception e) {
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Null is the only failure signal, since there is no separate
                                // error method.
                                onSuccess(null);
                            }
                        });


                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the parsed record, or with null when parsing failed.
         */
        public abstract void onSuccess(SportData data);
    }
}
