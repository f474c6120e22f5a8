/*
 * Carries only the deptid of the club whose information is requested.
 */
package com.dm.liuliu.common.request.bean;

public class ClubInfoRequestBean {

    private String deptid;

    public ClubInfoRequestBean(String deptid) {
        this.deptid = deptid;
    }
}
