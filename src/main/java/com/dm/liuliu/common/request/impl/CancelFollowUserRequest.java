/*
 * Builds the unfollow request for a user from a CancelFollowRequestBean. It posts to the option
 * endpoint and adds routeUrl api/follow/unFollow to the body.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.CancelFollowRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class CancelFollowUserRequest extends BaseRequest<CancelFollowRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/follow/unFollow";

    public CancelFollowUserRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(CancelFollowRequestBean bean) {
        // The body is the bean's JSON plus routeUrl. The route matches CancelFollowClubRequest, so
        // the two requests differ only in the bean passed in.
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

}
