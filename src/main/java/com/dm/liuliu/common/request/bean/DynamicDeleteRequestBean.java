/*
 * Carries only the id of the dynamic entry to delete.
 */
package com.dm.liuliu.common.request.bean;

public class DynamicDeleteRequestBean {

    private String id;

    public DynamicDeleteRequestBean(String id) {
        this.id = id;
    }
}
