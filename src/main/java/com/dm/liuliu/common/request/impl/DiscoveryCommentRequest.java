/*
 * Builds the body for posting a new comment. If the bean's content is present, it is run through
 * EmojiUtils.encode, and the fixed add route is added to the JSON from initRequestJson.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.SendEvaluationRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;

/***
 * 发表评论
 *
 */
public class DiscoveryCommentRequest extends BaseRequest<SendEvaluationRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/DiscoverComments/Add";

    public DiscoveryCommentRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(SendEvaluationRequestBean bean) {
        // Encoding writes back into the caller's bean, so after this call the bean holds the
        // encoded text; a null bean or empty content skips encoding.
        if (bean != null && !TextUtils.isEmpty(bean.getContent())) {
            bean.setContent(EmojiUtils.encode(bean.getContent()));
        }
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }
}
