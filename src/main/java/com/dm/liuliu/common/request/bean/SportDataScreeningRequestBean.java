/*
 * Carries only the uid whose sport data is requested.
 */
package com.dm.liuliu.common.request.bean;

public class SportDataScreeningRequestBean {

    private String uid;

    public SportDataScreeningRequestBean(String uid) {
        this.uid = uid;
    }
}
