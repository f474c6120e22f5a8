/*
 * Holds the uid whose sport records are listed; it stays null until setUid is called.
 */
package com.dm.liuliu.common.request.bean;

public class SportRecordRequestBean {

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
