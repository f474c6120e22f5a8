/*
 * Sends a cancel-enrollment request: the body is initRequestJson's JSON from the bean plus a fixed
 * routeUrl, sent to the shared option URL. No reply parsing is defined here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.DiscoveryCancelEnrollRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class DiscoveryCancelEnrollRequest extends BaseRequest<DiscoveryCancelEnrollRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/signUp/cancel";

    public DiscoveryCancelEnrollRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DiscoveryCancelEnrollRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The route has no page suffix, so every call targets the same cancel operation.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
