/*
 * Builds the body that updates the user's profile, encoding emoji in the signature first; the
 * class defines no response callback of its own.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.InfoEditRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;

public class EditUserDataRequest extends BaseRequest<InfoEditRequestBean> {

    String url=AppConfig.HOST + "r=api/default/option";
    String routeUrl="api/user/updateUserInfo";
    public EditUserDataRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(InfoEditRequestBean bean) {
        // The caller's bean itself is changed, so after this call it holds the encoded signature.
        // A null bean or an empty signature is left untouched.
        if(bean!=null&&!TextUtils.isEmpty(bean.getSignature())){
            bean.setSignature(EmojiUtils.encode(bean.getSignature()));
        }
        JsonObject json = initRequestJson(bean);
        json.addProperty("routeUrl",routeUrl);
        return json.toString();
    }

}
