/*
 * Carries only the uid of the person whose recent attendance is requested.
 */
package com.dm.liuliu.common.request.bean;

public class PersonRecentAttendRequestBean {

    private String uid;

    public PersonRecentAttendRequestBean(String uid) {
        this.uid = uid;
    }
}
