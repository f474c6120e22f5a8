/*
 * Requests one club's info through the option endpoint with routeUrl api/club/index, and offers
 * two ways to read the reply. UserBaseResponseCallback maps the data object to a UserBase and
 * decodes its signature. ResponseCallback maps the same data object to a Club. Both parse on a
 * single-thread executor, post the result to the handler, and report a parse failure as
 * onSuccess(null). Callers choose the callback that matches the type they need.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.ClubInfoRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Club;
import com.dm.liuliu.entity.UserBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

public class ClubInfoRequest extends BaseRequest<ClubInfoRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";

    String routeUrl = "api/club/index";

    public ClubInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ClubInfoRequestBean clubInfoRequestBean) {
        JsonObject json = initRequestJson(clubInfoRequestBean);
        // The route is fixed; which club is asked for comes only from the ClubInfoRequestBean
        // fields.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    /**
     * Reads the club reply as a UserBase, with the same steps as ResponseCallback plus signature
     * decoding.
     */
    public static abstract class UserBaseResponseCallback extends BaseBusinessCallback {
        public UserBaseResponseCallback() {
        }

        public UserBaseResponseCallback(Context context, TokenRefreshCallback tokenRefreshCallback, Handler handler) {
            super(context, tokenRefreshCallback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();
                        JsonElement je = response.get("data");
                        // If data is absent, je is null and Gson returns null, so the setSignature
                        // call below throws and the catch reports onSuccess(null).
                        final UserBase temp = gson.fromJson(je, UserBase.class);
                        // The signature is passed through EmojiUtils.decode before delivery.
                        temp.setSignature(EmojiUtils.decode(temp.getSignature()));

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(temp);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("app_log", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null entity means the reply could not be parsed. onSuccess is
                                // the only outcome path, for good and bad replies alike.
                                onSuccess(null);
                            }
                        });

                    }
                }
            });
        }

        public abstract void onSuccess(UserBase entity);
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {
        public ResponseCallback() {
        }

        public ResponseCallback(Context context, TokenRefreshCallback tokenRefreshCallback, Handler handler) {
            super(context, tokenRefreshCallback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();
                        JsonElement je = response.get("data");
                        // No field is used after parsing, so a missing data value reaches
                        // onSuccess as null through the normal path rather than through the catch.
                        final Club temp = gson.fromJson(je, Club.class);

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(temp);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("app_log", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // This is the same null signal as the normal path for missing
                                // data, so callers cannot tell a parse failure from an absent data
                                // value.
                                onSuccess(null);
                            }
                        });

                    }
                }
            });
        }

        public abstract void onSuccess(Club entity);
    }
}
