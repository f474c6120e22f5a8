/*
 * Builds the paged request for a club's member list and turns the reply into UserBase objects. The
 * body is the JSON from initRequestJson plus a routeUrl that ends in the page number set through
 * page(). The URL is the same shared option endpoint for every request. On a success status,
 * ResponseCallback parses the "data" array on a background executor and replaces each signature
 * with its EmojiUtils.decode result. It then posts the list to the handler's thread for onSuccess.
 * Any parse failure is logged and still reported through onSuccess, with null.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.ClubMemberDataRequestBean;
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
 * 获取俱乐部成员数据
 */
public class ClubMemberDataRequest extends BaseRequest<ClubMemberDataRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    /**
     * The page number is appended as text, so page 3 gives "api/club/getWorkers/page/3".
     */
    String routeUrl = "api/club/getWorkers/page/";
    /**
     * Starts at 1 and is read only when getRequestContent builds the body, so page() has to be
     * called before the body is built to take effect.
     */
    int pageIndex = 1;


    public ClubMemberDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ClubMemberDataRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The URL never changes here, so this property is the only part of the request that
        // selects the route and page.
        json.addProperty("routeUrl", routeUrl+pageIndex);
        return json.toString();
    }


    /**
     * Returns this so the page can be set in a chain; the value stays on the instance for later
     * requests until changed again.
     */
    public ClubMemberDataRequest page(int pageIndex){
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
            // Parsing runs off the calling thread, and every outcome goes back through
            // getHandler().post, so onSuccess runs on the handler's thread.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Throws if "data" is missing or is not an array, which lands in the catch
                        // below.
                        JsonArray ja = response.get("data").getAsJsonArray();
                        Gson gson = new Gson();
                        final List<UserBase> tempDataList = gson.fromJson(ja, (new TypeToken<List<UserBase>>() {
                        }).getType());
                        for (UserBase temp : tempDataList) {
                            temp.setSignature(EmojiUtils.decode(temp.getSignature()));
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(tempDataList);
                            }
                        });
                    }catch (Exception e){
                        // Failures are only logged here; the subclass still gets onSuccess, with
                        // null, so implementations must check for null.
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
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
         * Receives the parsed list with decoded signatures, or null when parsing failed.
         */
        public abstract void onSuccess(List<UserBase> data);
    }
}
