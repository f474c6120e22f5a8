/*
 * Names the followed target by id and type for an unfollow request; both are fixed in the
 * constructor.
 */
package com.dm.liuliu.common.request.bean;

public class CancelFollowRequestBean {

    private String id;
    /** "person" 或 "club" */
    private String type;

    public CancelFollowRequestBean(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
