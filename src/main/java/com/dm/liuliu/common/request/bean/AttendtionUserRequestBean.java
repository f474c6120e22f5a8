package com.dm.liuliu.common.request.bean;

public class AttendtionUserRequestBean {

    /** "coach" 教练 或 "referee" 裁判 */
    private String type;

    public AttendtionUserRequestBean(String type) {
        this.type = type;
    }
}
