/*
 * Carries a mobile number, its verification code and a password for binding a phone; only the
 * mobile can be read back.
 */
package com.dm.liuliu.common.request.bean;

public class BindMobileRequestBean {

    private String mobile;
    private String vcode;
    private String password;

    public BindMobileRequestBean(String mobile, String vcode, String password) {
        this.mobile = mobile;
        this.vcode = vcode;
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }
}
