/*
 * Builds the body that follows one club by adding the fixed route to the JSON from
 * initRequestJson; no response callback is defined here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.FollowClubRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

/**
 * 关注某一体育社
 */
public class FollowClubRequest extends BaseRequest<FollowClubRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    /**
     * The route has no page suffix. It is added after the bean's fields, so it replaces any
     * routeUrl member of the same name.
     */
    String routeUrl="api/Discover/AddClubFollow";
    public FollowClubRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(FollowClubRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl",routeUrl);
        return json.toString();
    }

}
