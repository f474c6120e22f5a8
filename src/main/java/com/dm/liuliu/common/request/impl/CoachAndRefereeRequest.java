/*
 * Fetches one page of club people, coaches and referees, as UserBase objects together with a total
 * count. The body is initRequestJson's JSON plus a routeUrl ending in the page number from page().
 * The callback reads "data.count" and the "data.dynamic" array on a background executor and
 * replaces each signature with its EmojiUtils.decode result. It then posts the list and count to
 * the handler's thread. Any failure becomes onSuccess(null, 0) after logging.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.AttendtionUserRequestBean;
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

/**
 * 获取教练和裁判
 */
public class CoachAndRefereeRequest extends BaseRequest<AttendtionUserRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Page 4 gives "api/dynamic/clubPerson/page/4".
     */
    String routeUrl = "api/dynamic/clubPerson/page/";
    /**
     * Read only inside getRequestContent; set it through page() before that call.
     */
    int pageIndex = 1;


    public CoachAndRefereeRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(AttendtionUserRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The endpoint URL is shared, so the route and page travel only in this body property.
        json.addProperty("routeUrl", routeUrl+pageIndex);
        return json.toString();
    }


    /**
     * Returns this for chaining; the page persists on the instance for later requests.
     */
    public CoachAndRefereeRequest page(int pageIndex){
        this.pageIndex=pageIndex;
        return this;
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
            super();
        }

        public ResponseCallback(final Context context, final TokenRefreshCallback tokenCallback, final Handler handler) {
            super(context, tokenCallback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            // Parsing runs on the executor and the result is posted back, so onSuccess never runs
            // on the executor thread.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        // "data" must be an object here; a missing or non-object value throws into
                        // the catch.
                        final JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();
                        // The total comes from the server and is independent of how many entries
                        // this page holds.
                        final int count =  jo.get("count").getAsInt();
                        // The list sits under "dynamic", not "data" directly as in the member list
                        // request.
                        JsonArray ja = jo.getAsJsonArray("dynamic");
                        final List<UserBase> tempDataList = gson.fromJson(ja, (new TypeToken<List<UserBase>>() {
                        }).getType());
                        for (UserBase temp : tempDataList) {
                            // Each signature is replaced in place before the list leaves this
                            // method.
                            temp.setSignature(EmojiUtils.decode(temp.getSignature()));
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    }catch (Exception e){
                        // Logged only; the subclass receives a null list and a zero count.
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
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

        /**
         * dataList is null and count 0 when parsing failed.
         */
        public abstract void onSuccess(List<UserBase> dataList,int count);
    }
}
