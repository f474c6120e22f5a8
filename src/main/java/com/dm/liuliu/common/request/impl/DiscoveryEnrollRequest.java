/*
 * Builds the body for an enrollment action: the JSON from initRequestJson for the given bean, plus
 * the fixed sign-up add route, sent to the shared option endpoint. It defines no response callback
 * of its own.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.DiscoveryActionRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

/***
 * 报名
 *
 */
public class DiscoveryEnrollRequest extends BaseRequest<DiscoveryActionRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/SignUp/Add";

    public DiscoveryEnrollRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DiscoveryActionRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
