/*
 * Selects a club by deptid and the kind of recent publication by the type code below.
 */
package com.dm.liuliu.common.request.bean;

public class ClubRecentPublishRequestBean {

    private String deptid;
    /** "1" 活动, "2" 课程 */
    private String type;

    public ClubRecentPublishRequestBean(String deptid, String type) {
        this.deptid = deptid;
        this.type = type;
    }
}
