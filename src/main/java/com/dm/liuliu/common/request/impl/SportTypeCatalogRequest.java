/*
 * Fetches the list of sport types from the shared option endpoint and turns the reply into
 * SportType objects. getUrl and getRequestContent give the endpoint and body, and the body is the
 * JSON from initRequestJson with a routeUrl naming the server action. The nested ResponseCallback
 * handles a successful response: it parses data.typelist in a task on a ThreadPoolHelper executor,
 * then posts either the list or an error message back through getHandler().
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.R;
import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.SportType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * 获取运动类目请求
 */
public class SportTypeCatalogRequest extends BaseRequest<BaseRequest.NullBean> {


    /**
     * Every request class here posts to this same endpoint; the server tells them apart only by
     * the routeUrl value added to the body.
     */
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Sent as the routeUrl body property; changing it calls a different server action on the same
     * URL.
     */
    String routeUrl = "api/activity/getType";

    public SportTypeCatalogRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(NullBean bean) {

        JsonObject json = initRequestJson(bean);
        // Added after initRequestJson, so the body looks like {...,
        // "routeUrl":"api/activity/getType"}.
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
            // Parsing runs as a task on the ThreadPoolHelper executor, and each outcome is posted
            // through getHandler(), so onSuccess and onError run on that handler's thread.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        // Expects data to be an object holding a typelist array. If data is
                        // missing or is not an object, this throws and the catch reports a parse
                        // error.
                        JsonArray ja = je.getAsJsonObject().getAsJsonArray("typelist");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type List<SportType>,
                        // so Gson builds SportType elements instead of plain maps.
                        final List<SportType> tempDataList = gson.fromJson(ja, new TypeToken<List<SportType>>() {
                        }.getType());

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ResponseCallback.this.onSuccess(tempDataList);
                            }
                        });

                    } catch (Exception e) {
                        Log.d("sportapp", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure here goes to onError with the json_parse_error_prompt
                                // string, read through the callback's context, instead of to
                                // onSuccess with null.
                                ResponseCallback.this.onError(context.getString(R.string.json_parse_error_prompt));
                            }
                        });
                    }
                }
            });
        }

        /**
         * Called on the handler's thread with the list parsed from typelist.
         */
        public abstract void onSuccess(List<SportType> sportTypes);
    }


}
