/*
 * Identifies a comment by id together with did; both are required by the constructor.
 */
package com.dm.liuliu.common.request.bean;

public class DeleteCommentRequestBean {

    private String id;
    private String did;

    public DeleteCommentRequestBean(String id, String did) {
        this.id = id;
        this.did = did;
    }
}
