/*
 * Carries only the id of the dynamic entry to load in detail.
 */
package com.dm.liuliu.common.request.bean;

public class DynamicDetailRequestBean {

    private String id;

    public DynamicDetailRequestBean(String id) {
        this.id = id;
    }
}
