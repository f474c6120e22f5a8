/*
 * Requests one page of a sports ranking and parses it together with the current user's own
 * position. The route can be swapped through the constructor or routeUrl(), and the page number is
 * added to whichever route is set when the body is built. The nested callback reads the "data"
 * array and the top-level "myrank" value on a single-thread executor. It builds the user's entry
 * from the logged-in user and posts both results through its handler; any failure posts nulls.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.RankRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.SportRankItem;
import com.dm.liuliu.entity.SportRankUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class SportRankRequest extends BaseRequest<RankRequestBean> {
    /**
     * Public so that callers can pass it, or a sibling route, to routeUrl().
     */
    public final static String GET_DATA_ROUTE_URL = "api/record/getRank/page/";
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Any route set in its place must end with its own separator, because the page number is added
     * directly. For example, routeUrl("a/b/") with page(2) sends "a/b/2".
     */
    String routeUrl = GET_DATA_ROUTE_URL;
    int pageIndex = 1;

    public SportRankRequest(Context context) {
        super(context);
    }

    /**
     * Lets one class serve different ranking routes that share the same reply format.
     */
    public SportRankRequest(Context context, String routeUrl) {
        super(context);
        this.routeUrl = routeUrl;
    }

    /**
     * Returns this for chaining. The new route applies to the next body that is built.
     */
    public SportRankRequest routeUrl(String routeUrl) {
        this.routeUrl = routeUrl;
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(RankRequestBean rankRequestBean) {

        JsonObject json = initRequestJson(rankRequestBean);
        // The current route and page are read together here, so both setters must run before this
        // point.
        json.addProperty("routeUrl",routeUrl + pageIndex);

        return json.toString();
    }


    /**
     * Returns this for chaining. The page stays at 1 until it is set.
     */
    public SportRankRequest page(int pageIndex) {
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
                    List<SportRankItem> tempDataList = null;
                    try {
                        Gson gson = new Gson();
                        // Here "data" is an array directly, not an object that wraps one. A
                        // non-array value throws into the catch.
                        JsonElement ja =  response.get("data").getAsJsonArray();
                        SportRankUser temp = new SportRankUser();

                        // The user's rank is read from the top level of the reply, next to "data".
                        // If it is missing, everything fails, including the list.
                        int myRank = response.get("myrank").getAsInt();

                        // the current user's own entry is built from the logged-in user
                        temp.setAvatar(MyApp.getInstance().getUser_2().getAvatar());
                        // The uid is turned into a string by concatenation to fit the rank entry's
                        // string field.
                        temp.setUid(MyApp.getInstance().getUser_2().getUid()+"");
                        temp.setRank(myRank);
                        // Parsed after the user's entry is built, so a failure in either one drops
                        // both.
                        tempDataList = gson.fromJson(ja, new TypeToken<List<SportRankItem>>() {
                        }.getType());
                        final List<SportRankItem> finalTempDataList = tempDataList;
                        final SportRankUser finalTemp = temp;
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Both results are handed over together; neither is delivered on
                                // its own.
                                onSuccess(finalTemp, finalTempDataList);
                            }
                        });


                    } catch (Exception e) {
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        ResponseCallback.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Nulls for both mean that some step above threw.
                                onSuccess(null, null);
                            }
                        });


                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the user's own rank entry and the page of ranked
         * items, or with two nulls.
         */
        public abstract void onSuccess(SportRankUser sportRankUser, List<SportRankItem> data);
    }

}
