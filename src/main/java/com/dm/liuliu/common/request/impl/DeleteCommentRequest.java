/*
 * Sends a comment delete request made of initRequestJson's JSON plus a fixed routeUrl, posted to
 * the shared option URL. No reply parsing is defined here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.DeleteCommentRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class DeleteCommentRequest extends BaseRequest<DeleteCommentRequestBean> {

    private String url = AppConfig.HOST + "r=api/default/option";
    private String routeUrl = "api/comment/del";

    public DeleteCommentRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(DeleteCommentRequestBean params) {
        JsonObject json = initRequestJson(params);
        // Fixed route; which comment is removed comes only from the bean's fields in the body.
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
