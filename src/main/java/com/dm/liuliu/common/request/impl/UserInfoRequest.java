/*
 * Fetches a user's profile from the getUserInfo route and offers two ways to read the reply.
 * ResponseCallback parses data as a full User, while UserBaseResponseCallback parses the same data
 * as a UserBase. A caller picks one by the callback it passes, and both use the same request body.
 * Each callback parses in a ThreadPoolHelper executor task, decodes the signature with EmojiUtils,
 * and posts the result to onSuccess through getHandler(), passing null on any failure.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.UserInfoRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.User;
import com.dm.liuliu.entity.UserBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

/**
 * 获取用户信息
 */
public class UserInfoRequest extends BaseRequest<UserInfoRequestBean> {


    /**
     * Shared option endpoint; the profile action is chosen by routeUrl.
     */
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/user/getUserInfo";

    public UserInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(UserInfoRequestBean bean) {

        // The UserInfoRequestBean fields go into the body through initRequestJson, and routeUrl is
        // added alongside them.
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback callback, Handler handler) {
            super(context, callback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            // Parsing and emoji decoding run in the executor task; only the final callback is
            // posted through getHandler().
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();


                        JsonElement je = response.get("data");
                        // If data is missing, Gson returns null and the next line throws, so the
                        // catch passes null to onSuccess.
                        final User temp = gson.fromJson(je, User.class);
                        // The signature arrives encoded and is decoded here before the UI sees it.
                        temp.setSignature(EmojiUtils.decode(temp.getSignature()));

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ResponseCallback.this.onSuccess(temp);
                            }
                        });

                    } catch (Exception e) {
                        Log.d("sportapp", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Null means the profile could not be parsed; the cause appears
                                // only in the debug log.
                                ResponseCallback.this.onSuccess(null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Runs on the handler's thread with the parsed User, or null on failure.
         */
        public abstract void onSuccess(User user);
    }

    /**
     * Same flow as ResponseCallback, except data is mapped to UserBase, so only the fields
     * UserBase declares are filled.
     */
    public static abstract class UserBaseResponseCallback extends BaseBusinessCallback {
        public UserBaseResponseCallback() {
        }

        public UserBaseResponseCallback(Context context, TokenRefreshCallback callback, Handler handler) {
            super(context, callback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();


                        JsonElement je = response.get("data");
                        // As above, a missing data field leads to a null here and an exception on
                        // the next line.
                        final UserBase temp = gson.fromJson(je, UserBase.class);
                        // Decodes the signature the same way as the full User path.
                        temp.setSignature(EmojiUtils.decode(temp.getSignature()));

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                UserBaseResponseCallback.this.onSuccess(temp);
                            }
                        });

                    } catch (Exception e) {
                        Log.d("sportapp", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Null on any failure, with the exception only logged.
                                UserBaseResponseCallback.this.onSuccess(null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Called on the handler's thread with the UserBase, or null when parsing failed.
         */
        public abstract void onSuccess(UserBase user);
    }


}
