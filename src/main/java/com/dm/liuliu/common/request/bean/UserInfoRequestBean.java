/*
 * Carries one field, the uid, for a user-information request.
 */
package com.dm.liuliu.common.request.bean;

public class UserInfoRequestBean {

    private String uid;

    public UserInfoRequestBean(String uid) {
        this.uid = uid;
    }
}
