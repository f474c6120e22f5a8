/*
 * Builds the body for resetting a password with a verification code. The bean becomes request JSON
 * tagged with a fixed route name, and the body is posted to the shared option endpoint.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.ResetPasswordRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class ResetPasswordRequest extends BaseRequest<ResetPasswordRequestBean> {

    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/user/changPwdByVcode";

    public ResetPasswordRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ResetPasswordRequestBean resetPasswordRequestBean) {
        JsonObject json = initRequestJson(resetPasswordRequestBean);
        // Only this route name sets the call apart from the others that hit the same URL.
        json.addProperty("routeUrl",routeUrl);

        return json.toString();
    }

}
