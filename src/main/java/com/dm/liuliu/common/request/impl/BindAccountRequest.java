/*
 * Builds the request that binds a third-party account from an AuthBean. It posts to the option
 * endpoint and adds routeUrl api/user/thirdBind to the JSON body.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;
import com.mitalia.thirdplatform.utils.AuthBean;

public class BindAccountRequest extends BaseRequest<AuthBean> {

    private String url = AppConfig.HOST + "r=api/default/option";
    private String routeUrl = "api/user/thirdBind";

    public BindAccountRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(AuthBean bean) {

        // Sets type 1 on the caller's own bean before initRequestJson runs, so this call changes
        // the bean that was passed in.
        bean.setType(1);
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);

        return json.toString();
    }


}
