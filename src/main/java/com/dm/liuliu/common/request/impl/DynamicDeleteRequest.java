/*
 * Builds the body for deleting a dynamic: the JSON from initRequestJson for the given bean with
 * the fixed delete route added, sent to the same option endpoint as the other requests here. It
 * defines no response callback of its own.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.DynamicDeleteRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class DynamicDeleteRequest extends BaseRequest<DynamicDeleteRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/dynamic/del";

    public DynamicDeleteRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DynamicDeleteRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
