/*
 * Carries a single tid string, fixed at construction.
 */
package com.dm.liuliu.common.request.bean;

/**
 * tid 为资讯分类，"0" 为我的收藏
 */
public class InformationDataRequestBean {

    private String tid;

    public InformationDataRequestBean(String tid) {
        this.tid = tid;
    }
}
