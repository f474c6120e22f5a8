/*
 * Builds the bind-mobile request. The bean becomes the JSON body through initRequestJson, and
 * routeUrl api/default/bindMobile is added. The URL is the same option endpoint used by other
 * requests here; only the routeUrl value differs.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.BindMobileRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class BindMobileRequest extends BaseRequest<BindMobileRequestBean> {

    private String url = AppConfig.HOST + "r=api/default/option";
    private String routeUrl = "api/default/bindMobile";

    public BindMobileRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(BindMobileRequestBean bindMobileRequestBean) {

        JsonObject json = initRequestJson(bindMobileRequestBean);
        // Added after initRequestJson, so it replaces any routeUrl member that call already put in
        // the object.
        json.addProperty("routeUrl", routeUrl);

        return json.toString();
    }


}
