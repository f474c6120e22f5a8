/*
 * Requests the list of discovery catalogs and hands it to a callback. The body is just the JSON
 * from initRequestJson for a BaseRequest.NullBean plus a fixed list route, with no paging.
 * ResponseCallback parses the data.discovertype array into DiscoveryCatalog objects on the
 * ThreadPoolHelper executor and posts onSuccess to its Handler.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.DiscoveryCatalog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * 发现类型
 *
 */
public class DiscoveryTypeRequest extends BaseRequest<BaseRequest.NullBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/DiscoverType/List";

    public DiscoveryTypeRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(NullBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenRefresh, Handler handler) {
            super(context, tokenRefresh, handler);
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
                        final List<DiscoveryCatalog> tempDataList;
                        // Unlike the paged requests, no count is read, and the whole list comes in
                        // one reply. An absent array makes Gson return a null list, which is
                        // passed on without error.
                        JsonArray ja = jo.getAsJsonArray("discovertype");
                        tempDataList = gson.fromJson(ja, new TypeToken<List<DiscoveryCatalog>>() {
                        }.getType());
                        // Posting moves delivery from the executor thread to the Handler's thread;
                        // the list is final so the anonymous Runnable can capture it.
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onSuccess(tempDataList);
                            }
                        });
                    } catch (Exception e) {
                        // A missing or non-object data field ends here, and onSuccess receives
                        // null, the same value an absent array produces.
                        Log.d("appdev", "onValidatedResponse status=" + status + " exception", e);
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

        /**
         * Receives the parsed catalogs, or null when parsing failed or the array was missing.
         */
        public abstract void onSuccess(List<DiscoveryCatalog> catalogs);
    }
}
