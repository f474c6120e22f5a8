/*
 * Loads one page of comments as Comment objects together with a total count. The body is
 * initRequestJson's JSON with a routeUrl ending in the page number from page(). The callback reads
 * "data.count" and the "data.comments" array on a background executor, replaces each comment's
 * content with its EmojiUtils.decode result, and posts the list and count to the handler's thread.
 * Any failure is logged and reported as onSuccess(null, 0).
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.CommentDataRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Comment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

public class CommentDataRequest extends BaseRequest<CommentDataRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Page 2 yields "api/comment/getComment/page/2".
     */
    String routeUrl = "api/comment/getComment/page/";
    /**
     * Default page 1; page() replaces it for this and later requests from the instance.
     */
    int pageIndex = 1;

    /**
     * These three values match the ones CommentRequest declares; getRequestContent here does not
     * apply them, so the caller's bean carries whatever module is set.
     */
    public static final String DEFAULT_MODULE = "api";
    public static final String COMMENT_DYNAMIC = "dynamic";
    public static final String COMMENT_INFORMATION = "information";

    public CommentDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(CommentDataRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The shared URL means this property alone selects the route and page.
        json.addProperty("routeUrl", routeUrl+pageIndex);
        return json.toString();
    }


    /**
     * Chainable; call it before getRequestContent so the body uses the chosen page.
     */
    public CommentDataRequest page(int pageIndex){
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
            // Parsing is moved off the calling thread; results come back through
            // getHandler().post.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonElement je = response.get("data");
                        // "data" must be an object; a missing or non-object value throws into the
                        // catch.
                        final JsonObject jo = je.getAsJsonObject();
                        Gson gson = new Gson();
                        // Read before the list, so a reply without "count" fails the whole parse.
                        final int count = jo.get("count").getAsInt();
                        JsonArray ja = jo.getAsJsonArray("comments");
                        final List<Comment> tempDataList = gson.fromJson(ja, (new TypeToken<List<Comment>>() {
                        }).getType());
                        for (Comment temp : tempDataList) {
                            // Content arrives encoded and is decoded in place, mirroring the
                            // EmojiUtils.encode applied in CommentRequest before submission.
                            temp.setContent(EmojiUtils.decode(temp.getContent()));
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList, count);
                            }
                        });
                    }catch (Exception e){
                        // Logged only; the subclass gets a null list and a zero count.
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
         * count is the server's total, not data.size(); both are null and 0 after a failed parse.
         */
        public abstract void onSuccess(List<Comment> data, int count);
    }
}
