/*
 * Wraps the club id deptid, a String required by the constructor, as the payload for following one
 * club.
 */
package com.dm.liuliu.common.request.bean;

public class FollowClubRequestBean {

    /**
     *    deptid	String	俱乐部ID
     */
    private String deptid;

    public FollowClubRequestBean(String deptid) {
        this.deptid = deptid;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }
}
