/*
 * Sends a check-in request made of initRequestJson's JSON from the bean plus a fixed routeUrl,
 * posted to the shared option URL. Only the URL and body are defined here, with no reply parsing.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.DiscoveryCheckinRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

/**
 * 打卡签到
 */
public class DiscoveryCheckinRequest extends BaseRequest<DiscoveryCheckinRequestBean> {
    private String url = AppConfig.HOST + "r=api/default/option";
    private String routeUrl = "api/discover/signUp";


    public DiscoveryCheckinRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DiscoveryCheckinRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The URL is shared by all requests here, so this route is the only thing that makes this
        // a check-in.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
