/*
 * Carries only the uid of the person whose recent publications are requested.
 */
package com.dm.liuliu.common.request.bean;

public class PersonRecentPublishRequestBean {

    private String uid;

    public PersonRecentPublishRequestBean(String uid) {
        this.uid = uid;
    }
}
