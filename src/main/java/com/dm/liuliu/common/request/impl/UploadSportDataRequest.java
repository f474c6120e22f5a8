/*
 * Uploads one SportData record. The record itself is the request bean, wrapped by initRequestJson
 * and tagged with the routeUrl for adding a record. On a successful status, the nested
 * ResponseCallback parses data back into a SportData and reads msg in a ThreadPoolHelper executor
 * task, then posts both to onSuccess through getHandler(). Parsing failures are not sent to
 * onError; they arrive as onSuccess(null, null).
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.SportData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * 上传体能数据
 */
public class UploadSportDataRequest extends BaseRequest<SportData> {


    /**
     * Same endpoint as every request here; routeUrl picks the record action.
     */
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/record/addRecord";

    public UploadSportDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(SportData bean) {

        JsonObject json = initRequestJson(bean);
        // SportData's own fields become the body, with routeUrl added to the same object.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback callback, Handler handler) {
            super(context, callback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();


                        JsonElement je = response.get("data");
                        // A missing data field gives a null SportData without throwing, so
                        // onSuccess may get a message with a null record.
                        final SportData temp = gson.fromJson(je, SportData.class);

                        JsonElement je1 = response.get("msg");
                        // A missing or non-primitive msg throws here, and the catch discards the
                        // record parsed above.
                        final String msg = je1.getAsString();

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ResponseCallback.this.onSuccess(msg,  temp);
                            }
                        });

                    } catch (Exception e) {
                        Log.d("sportapp", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure is signalled by two nulls, not by onError.
                                ResponseCallback.this.onSuccess(null, null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Runs on the handler's thread; both arguments are null when parsing failed.
         */
        public abstract void onSuccess(String message, SportData sportData);
    }


}
