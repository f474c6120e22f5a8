/*
 * Carries a single openType string as the payload for an account unbind request.
 */
package com.dm.liuliu.common.request.bean;

public class CancelBindAccountRequestBean {

    private String openType;

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }
}
