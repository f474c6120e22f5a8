/*
 * Builds the check-in request: the shared option URL plus a body made by initRequestJson with the
 * sign-in routeUrl; no response callback is defined for it here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

/**
 * @description: 用户签到请求
 */
public class UserCheckinRequest extends BaseRequest<BaseRequest.NullBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/user/signin";

    public UserCheckinRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(NullBean bean) {

        JsonObject json = initRequestJson(bean);
        // Only this routeUrl marks the request as a check-in, since the URL is shared.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }


}
