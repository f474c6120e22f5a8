/*
 * Carries only the id of the information item to load in detail.
 */
package com.dm.liuliu.common.request.bean;

public class InformationDetailRequestBean {

    private String id;

    public InformationDetailRequestBean(String id) {
        this.id = id;
    }
}
