/*
 * Builds the body for making a chosen image the main avatar. The bean becomes request JSON tagged
 * with a fixed route name, and the body is posted to the shared option endpoint.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.SelectAvatarRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class SelectAvatarRequest extends BaseRequest<SelectAvatarRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/userImg/setMainHeadImg";

    public SelectAvatarRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(SelectAvatarRequestBean selectAvatarRequestBean) {
        JsonObject json = initRequestJson(selectAvatarRequestBean);
        // The route name is the only thing that sets this body apart from the other calls to the
        // same URL.
        json.addProperty("routeUrl",routeUrl);
        return json.toString();
    }

}
