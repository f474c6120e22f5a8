/*
 * Fetches one page of user search results. The page number set through page() is added to the
 * route name when the body is built, so call page() before the body is produced. The nested
 * callback parses the reply on a single-thread executor. It decodes each user's signature, then
 * posts the user list and the total count back through the callback's handler. Any parsing failure
 * is reported through onSuccess with a null list and a count of 0, not through a separate error
 * method.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.OtherUserSearchRequestBean;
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

public class SearchPersonRequest extends BaseRequest<OtherUserSearchRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/user/search/page/";
    /**
     * Starts at 1 and keeps the last value given to page(), so a reused instance asks for that
     * same page again.
     */
    int pageIndex = 1;
    public SearchPersonRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(OtherUserSearchRequestBean otherUserSearchRequestBean) {

        JsonObject json = initRequestJson(otherUserSearchRequestBean);
        // The page is added straight onto the route, with no separator of its own. For example,
        // page(3) gives "api/user/search/page/3".
        json.addProperty("routeUrl",routeUrl + pageIndex);

        return json.toString();
    }


    /**
     * Returns this so that page() can be chained before the request is sent.
     */
    public SearchPersonRequest page(int pageIndex) {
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
            // Parsing runs off the caller's thread. Results go back through getHandler(), so
            // onSuccess runs on that handler's thread.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<UserBase> tempDataList = null;
                    try {
                        JsonElement je = response.get("data");
                        JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();
                        // The total is read from the data object; the user entries are read from
                        // its "dynamic" array.
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja =  jo.getAsJsonArray("dynamic");
                        tempDataList = gson.fromJson(ja, new TypeToken<List<UserBase>>() {
                        }.getType());
                        // Signatures are stored encoded and are decoded in place before delivery.
                        // If the array was missing, Gson returns a null list, and this loop then
                        // throws into the catch.
                        for(UserBase temp : tempDataList) {
                            temp.setSignature(EmojiUtils.decode(temp.getSignature()));
                        }
                        final List<UserBase> finalTempDataList = tempDataList;

                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(finalTempDataList, count);
                            }
                        });


                    } catch (Exception e) {
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Missing keys, wrong types and a null list all end up here.
                                // Subscribers therefore get (null, 0) and must treat a null list
                                // as failure.
                                onSuccess(null, 0);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the decoded users and total count, or with null and 0
         * when parsing failed.
         */
        public abstract void onSuccess(List<UserBase> data, int count);
    }

}
