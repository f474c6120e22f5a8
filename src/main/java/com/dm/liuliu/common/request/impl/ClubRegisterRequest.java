/*
 * Submits a new club registration and, when the reply carries a nonzero club id, stores that id on
 * the app's current user. The body is initRequestJson's JSON with a fixed routeUrl that has no
 * page suffix. The callback reads "data.createClubId" and "msg" on a background executor, updates
 * the user, then posts msg to the handler's thread. Any failure is logged and reported as
 * onSuccess(null).
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.ClubRegisterRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

public class ClubRegisterRequest extends BaseRequest<ClubRegisterRequestBean> {

    private String url = AppConfig.HOST + "r=api/default/option";
    /**
     * Fixed route; the class has no page state.
     */
    private String routeUrl = "api/department/add";


    public ClubRegisterRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ClubRegisterRequestBean params) {
        JsonObject json = initRequestJson(params);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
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
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Throws if "data" is absent or not an object, or if createClubId is
                        // missing; all of these land in the catch.
                        int createClubId = response.get("data").getAsJsonObject().get("createClubId").getAsInt();
                        // msg is read before the user is touched, so a reply without "msg" leaves
                        // the user unchanged and yields onSuccess(null).
                        final String msg = response.get("msg").getAsString();
                        // 创建成功后同步到当前用户
                        if(createClubId!=0){
                            // An id of 0 skips this block, leaving the user's existing club id
                            // unchanged.
                            MyApp.getInstance().getUser_2().setCreateClubId(createClubId);
                            // Runs after the setter so it works from a user that already holds the
                            // new id.
                            MyApp.getInstance().updateInstanceUser();
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Reached for both zero and nonzero ids, so msg alone does not
                                // tell whether the user was updated.
                                onSuccess(msg);
                            }
                        });
                    }catch (Exception e){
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
         * Receives the server's message, or null when the reply could not be read.
         */
        public abstract void onSuccess(String msg);
    }
}
