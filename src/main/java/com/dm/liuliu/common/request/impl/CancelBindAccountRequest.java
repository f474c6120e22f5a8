/*
 * Builds the unbind request from a bean holding openType. It posts to the option endpoint and adds
 * routeUrl api/user/removeThirdBind to the JSON body.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.CancelBindAccountRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class CancelBindAccountRequest extends BaseRequest<CancelBindAccountRequestBean> {

    private String url = AppConfig.HOST + "r=api/default/option";
    private String routeUrl = "api/user/removeThirdBind";

    public CancelBindAccountRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(CancelBindAccountRequestBean requestBean) {
        JsonObject json = initRequestJson(requestBean);
        // Added last, after the bean's own fields, so this value replaces any routeUrl entry
        // already present.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

}
