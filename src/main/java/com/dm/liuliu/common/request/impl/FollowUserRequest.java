/*
 * Builds the body that follows one user by adding the fixed route to the JSON from
 * initRequestJson; no response callback is defined here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

/**
 * 关注某一用户
 */
public class FollowUserRequest extends BaseRequest<FollowUserRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    String routeUrl="api/follow/doFollow";
    public FollowUserRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(FollowUserRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // The route has no page suffix. It is added after the bean's fields, so it replaces any
        // routeUrl member they produced.
        json.addProperty("routeUrl",routeUrl);
        return json.toString();
    }

}
