/*
 * A single id string, set at construction and never changed.
 */
package com.dm.liuliu.common.request.bean;

/**
 * 点赞或取消点赞动态
 */
public class PraiseRequestBean {

    private String id;

    public PraiseRequestBean(String id) {
        this.id = id;
    }
}
