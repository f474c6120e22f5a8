/*
 * Carries only the numeric iid, fixed in the constructor.
 */
package com.dm.liuliu.common.request.bean;

/**
 * 收藏或取消收藏资讯
 */
public class CollectRequestBean {

    private int iid;

    public CollectRequestBean(int iid) {
        this.iid = iid;
    }
}
