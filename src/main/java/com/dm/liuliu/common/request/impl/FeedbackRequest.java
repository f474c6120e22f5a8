/*
 * Builds the request body that submits user feedback by adding the fixed route to the JSON from
 * initRequestJson; no response callback is defined here.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.FeedbackRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

/**
 * 提交意见反馈
 */
public class FeedbackRequest extends BaseRequest<FeedbackRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    String routeUrl="api/feedback/add";
    public FeedbackRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(FeedbackRequestBean bean) {
        JsonObject json = initRequestJson(bean);
        // The route has no page suffix. It is added after the bean's fields, so it replaces any
        // routeUrl member they produced.
        json.addProperty("routeUrl",routeUrl);
        return json.toString();
    }

}
