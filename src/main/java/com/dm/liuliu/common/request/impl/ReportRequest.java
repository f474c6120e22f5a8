/*
 * Builds the body for a report call and sends it to the shared option endpoint. The bean is turned
 * into request JSON, and the route name is added to it. That route name is what sets this call
 * apart from the other requests, which post to the same URL.
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;

import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.bean.ReportRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.google.gson.JsonObject;

public class ReportRequest extends BaseRequest<ReportRequestBean> {
    /**
     * Public category values for callers to put into the report bean. The body builder below adds
     * only the route name on top of the bean's JSON.
     */
    public final static String REPORT_DISCOVER = "discover";
    public final static String REPORT_DYNAMIC = "dynamic";
    public final static String REPORT_INFORMATION = "information";
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/dynamic/report";

    public ReportRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getRequestContent(ReportRequestBean reportRequestBean) {

        JsonObject json = initRequestJson(reportRequestBean);
        // The route goes in the body, not in the URL, so getUrl can stay the same for every
        // request in this package.
        json.addProperty("routeUrl",routeUrl);

        return json.toString();
    }
}
