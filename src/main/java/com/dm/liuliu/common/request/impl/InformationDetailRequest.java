/*
 * Fetches a single Information item by posting the bean to the shared option endpoint with the
 * fixed "api/information/getInfo" route. ResponseCallback parses "data" as one object on the
 * ThreadPoolHelper executor. It then calls onSuccess on the Handler's thread, passing null when
 * parsing fails.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.InformationDetailRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Information;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

public class InformationDetailRequest extends BaseRequest<InformationDetailRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/information/getInfo";

    public InformationDetailRequest(Context context) {
        super(context);
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {

        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenCallback, Handler handler) {
            super(context, tokenCallback, handler);
        }

        /**
         * Receives null when "data" is missing, is not an object, or fails to map onto
         * Information, so callers must treat null as failure.
         */
        abstract public void onSuccess(Information resultEntity);

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Gson gson = new Gson();
                        // If "data" is absent, get returns null and this throws a
                        // NullPointerException; a JSON null throws an IllegalStateException. Both
                        // are caught below.
                        JsonObject jo = response.get("data").getAsJsonObject();

                        final Information temp = gson.fromJson(jo, Information.class);


                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(temp);
                            }
                        });
                    } catch (final Exception e) {
                        // The failure is only logged at debug level; the caller sees it as
                        // onSuccess(null).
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
    public String getRequestContent(InformationDetailRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // The route carries no id or page suffix, so anything else the server needs comes from the
        // JSON built out of the bean.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
