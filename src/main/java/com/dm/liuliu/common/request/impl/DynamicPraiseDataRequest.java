/*
 * Fetches one page of the praises on a dynamic, together with the total praise count. The page
 * number set through page() is added to the end of the route when the body is built. The callback
 * reads "data.count" and "data.praises" on a background thread, then posts both to onSuccess on
 * the Handler's thread. On any parse failure the caller receives a null list and a count of 0.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.PraiseDataRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Praise;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import java.util.List;

/**
 * 获取动态点赞列表
 */
public class DynamicPraiseDataRequest extends BaseRequest<PraiseDataRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    /**
     * The route ends in a slash because the page number is joined directly to it: page 3 gives
     * "api/dynamicDetail/getPraise/page/3".
     */
    String routeUrl="api/dynamicDetail/getPraise/page/";
    /**
     * Starts at 1, so a request built without calling page() asks for the first page.
     */
    int pageIndex=1;
    public DynamicPraiseDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(PraiseDataRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // pageIndex is read here, when the body is built. page() must therefore be called before
        // the content is produced; later calls affect only bodies built afterward.
        json.addProperty("routeUrl",routeUrl+pageIndex);
        return json.toString();
    }

    /**
     * 设置当前查询的页数
     */
    public DynamicPraiseDataRequest page(int pageIndex){
        // No range check is made. 0 or a negative value is sent as given, for example
        // ".../page/0".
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
                        JsonElement je=response.get("data");
                        JsonObject jo=je.getAsJsonObject();
                        Gson gson = new Gson();
                        // count is read before the array. If count is missing or not a number, the
                        // whole result is dropped and the caller gets (null, 0).
                        final int count=jo.get("count").getAsInt();
                        JsonArray ja=jo.getAsJsonArray("praises");
                        // The anonymous TypeToken subclass keeps the generic type List<Praise>.
                        // Gson needs it to build Praise elements instead of generic maps.
                        final List<Praise> tempDataList = gson.fromJson(ja, new TypeToken<List<Praise>>() {
                        }.getType());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList,count);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("liuliu", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the list is null and the count is 0, both delivered
                                // through the same onSuccess used for real results.
                                onSuccess(null,0);
                            }
                        });
                    }
                }
            });
        }

        /**
         * 获取成功的回调
         *  @param tempDataList 返回的数据
         * @param count 点赞总数
         */
        public abstract void onSuccess(List<Praise> tempDataList,int count);
    }

}
