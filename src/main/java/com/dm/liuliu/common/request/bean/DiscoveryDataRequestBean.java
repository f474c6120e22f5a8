/*
 * Carries a single id string, fixed at construction.
 */
package com.dm.liuliu.common.request.bean;

/**
 * id 为发现分类 id
 */
public class DiscoveryDataRequestBean {

    private String id;

    public DiscoveryDataRequestBean(String id) {
        this.id = id;
    }
}
