/*
 * Requests the list of information categories. It takes no parameters of its own and names the
 * "GetInformationTypeList" route in the body sent to the shared option endpoint. ResponseCallback
 * reads the "type" array inside "data" on the ThreadPoolHelper executor and maps it to Catalog
 * objects with Gson. It posts the list to onSuccess through the Handler, or posts null when
 * parsing fails.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Catalog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * Callers pass a NullBean because this request has no inputs besides what initRequestJson adds.
 */
public class InformationTypeRequest extends BaseRequest<BaseRequest.NullBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/InformationType/GetInformationTypeList";

    public InformationTypeRequest(Context context) {
        super(context);
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * Runs on the Handler's thread; null means the reply could not be parsed.
         */
        abstract public void onSuccess(List<Catalog> resultEntity);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();

                        // getAsJsonArray returns null when "type" is absent. Gson then maps that
                        // null to a null list without throwing, so onSuccess can receive null for
                        // a reply that otherwise looked valid.
                        JsonArray ja = jo.getAsJsonArray("type");

                        final List<Catalog> tempDataList = gson.fromJson(ja, new TypeToken<List<Catalog>>() {
                        }.getType());


                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList);
                            }
                        });
                    } catch (final Exception e) {
                        // Any exception is logged and turned into onSuccess(null), including a
                        // ClassCastException when "type" is not an array.
                        Log.d("RequestLog", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(null);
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
        // The route is fixed, with no paging suffix.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
