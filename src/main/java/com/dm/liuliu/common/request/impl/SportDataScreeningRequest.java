/*
 * Requests summed activity figures and parses them into a list. The bean becomes request JSON
 * tagged with a fixed route name, and the body is posted to the shared option endpoint. The nested
 * callback reads the "activity" array inside the reply's "data" object on a single-thread
 * executor. It posts the parsed list back through its handler, and any failure posts a null list.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.SportDataScreeningRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.SportDataScreening;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class SportDataScreeningRequest extends BaseRequest<SportDataScreeningRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/Activity/RecordSum";

    public SportDataScreeningRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(SportDataScreeningRequestBean sportDataScreeningRequestBean) {
        JsonObject json = initRequestJson(sportDataScreeningRequestBean);
        json.addProperty("routeUrl",routeUrl);

        return json.toString();
    }


    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
            super();
        }

        /**
         * This passes the token refresh callback and handler up to BaseBusinessCallback, which
         * provides the handler used below.
         */
        public ResponseCallback(Context context, TokenRefreshCallback tokenRefreshCallback, Handler _handler) {
            super(context, tokenRefreshCallback, _handler);


        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<SportDataScreening> sportDataScreenings = null;
                    try {
                        JsonElement je = response.get("data");
                        // A missing or non-object "data" value throws here and is handled by the
                        // catch below.
                        JsonObject dataJson = je.getAsJsonObject();

                        Gson gson = new Gson();

                        // getAsJsonArray returns null when "activity" is absent. Gson then returns
                        // a null list, which is delivered as if it were a success.
                        JsonArray ja = dataJson.getAsJsonArray("activity");
                        // The anonymous TypeToken subclass keeps the generic element type, so each
                        // entry becomes a SportDataScreening rather than a map.
                        sportDataScreenings = gson.fromJson(ja, new TypeToken<List<SportDataScreening>>() {}.getType());

                        final List<SportDataScreening> finalSportDataScreenings = sportDataScreenings;
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The msg argument is null on this path; only the list carries the
                                // result.
                                onSuccess(null, finalSportDataScreenings);
                            }
                        });


                    } catch (Exception e) {
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null list here means parsing threw. A null list from a missing
                                // "activity" array looks the same to the caller.
                                onSuccess(null, null);
                            }
                        });


                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the parsed activity entries, or with null.
         */
        public abstract void onSuccess(String msg, List<SportDataScreening> sportDataScreening);
    }
}
