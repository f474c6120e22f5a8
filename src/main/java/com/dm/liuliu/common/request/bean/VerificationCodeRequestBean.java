/*
 * Carries a type and a mobile number for a verification-code request, set only by the constructor.
 */
package com.dm.liuliu.common.request.bean;

public class VerificationCodeRequestBean {

    /** "register" 或 "modify" */
    private String type;
    private String mobile;

    public VerificationCodeRequestBean(String type, String mobile) {
        this.type = type;
        this.mobile = mobile;
    }
}
