/*
 * Sends an avatar delete request: initRequestJson's JSON from the bean plus a fixed routeUrl,
 * posted to the shared option URL. No reply parsing is defined here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.DeleteAvatarRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class DeleteAvatarRequest extends BaseRequest<DeleteAvatarRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/userImg/delete";


    public DeleteAvatarRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DeleteAvatarRequestBean params) {
        JsonObject json = initRequestJson(params);
        // Fixed route with no page suffix; the bean supplies the rest of the body.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
