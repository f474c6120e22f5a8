/*
 * Collects a club registration form field by field through setters, with no getters, so nothing
 * can be read back from the bean. Every field is a String, and any setter left uncalled leaves its
 * field null.
 */
package com.dm.liuliu.common.request.bean;

public class ClubRegisterRequestBean {

    private String avatar;
    private String deptname;
    private String realname;
    private String email;
    private String tel;
    /**
     * foundtime is a plain String, so its format is whatever the caller passes in.
     */
    private String foundtime;
    private String location;
    private String addr;
    private String business;
    /**
     * The legal and bc fields come in front/behind pairs; each half has its own setter, so one
     * half can be set while the other stays null.
     */
    private String legalfront;
    private String legalbehind;
    private String bcfront;
    private String bcbehind;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setFoundtime(String foundtime) {
        this.foundtime = foundtime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setLegalfront(String legalfront) {
        this.legalfront = legalfront;
    }

    public void setLegalbehind(String legalbehind) {
        this.legalbehind = legalbehind;
    }

    public void setBcfront(String bcfront) {
        this.bcfront = bcfront;
    }

    public void setBcbehind(String bcbehind) {
        this.bcbehind = bcbehind;
    }
}
