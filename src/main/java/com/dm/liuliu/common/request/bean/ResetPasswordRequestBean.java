/*
 * Holds the mobile number, new password and verification code for a password reset; each is set
 * separately and none can be read back.
 */
package com.dm.liuliu.common.request.bean;

public class ResetPasswordRequestBean {

    private String mobile;
    private String password;
    private String vcode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
