/*
 * Fetches one page of follower users. The page set through page() is added to the end of the route
 * when the body is built. The callback expects "data" to be a JSON array of users and parses it on
 * the shared single-thread executor. It then decodes the emoji in each user's signature and posts
 * the list to onSuccess on the Handler's thread. Any failure is delivered as a null list.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.FollowUserDataRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.UserBase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * 获取粉丝列表
 */
public class FansDataRequest extends BaseRequest<FollowUserDataRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    /**
     * The page number is joined directly to the route: page 2 gives "api/follow/follower/page/2".
     */
    String routeUrl="api/follow/follower/page/";
    /**
     * Defaults to the first page when page() is never called.
     */
    int pageIndex=1;
    public FansDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(FollowUserDataRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // pageIndex is read at build time, so page() must be called before the content is
        // produced.
        json.addProperty("routeUrl",routeUrl+pageIndex);
        return json.toString();
    }

    /**
     * 设置当前查询的页数
     */
    public FansDataRequest page(int pageIndex){
        // Returns this so calls can be chained, for example page(2) right after construction. No
        // bounds check is applied.
        this.pageIndex=pageIndex;
        return this;
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback callback, Handler handler) {
            super(context, callback, handler);
        }

        @Override
        public void onStatusSuccess(final int status,final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Here "data" is the array itself, with no count beside it. If an object
                        // is found there instead, this line throws and the caller gets
                        // onSuccess(null).
                        JsonArray ja=response.get("data").getAsJsonArray();
                        Gson gson = new Gson();
                        final List<UserBase> tempDataList = gson.fromJson(ja, new TypeToken<List<UserBase>>() {
                        }.getType());
                        // Matches the EmojiUtils.encode applied to signatures in
                        // EditUserDataRequest. An empty array skips the loop and is delivered as
                        // an empty list.
                        for (UserBase base:tempDataList){
                            base.setSignature(EmojiUtils.decode(base.getSignature()));
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("liuliu", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // An exception anywhere above, including one from decoding a
                                // single signature, drops the whole page and delivers null.
                                onSuccess(null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * 获取成功的回调
         *  @param tempDataList 返回的数据
         */
        public abstract void onSuccess(List<UserBase> tempDataList);
    }

}
