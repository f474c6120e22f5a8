/*
 * Carries only the id of one sport record to fetch in detail.
 */
package com.dm.liuliu.common.request.bean;

public class SportRecordDetailRequestBean {

    private String id;

    public SportRecordDetailRequestBean(String id) {
        this.id = id;
    }
}
