/*
 * Sends a collect operation: the body is initRequestJson's JSON plus a fixed routeUrl to the
 * shared option URL. Only the URL and body are defined here, with no page state or parsing.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.CollectRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class CollectRequest extends BaseRequest<CollectRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/collect/collectOperate";

    public CollectRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(CollectRequestBean params) {
        JsonObject json = initRequestJson(params);
        // The route carries no page suffix, so every call targets the same operation.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
