/*
 * Carries only the imgId of the user picture to delete.
 */
package com.dm.liuliu.common.request.bean;

public class DeleteAvatarRequestBean {

    private String imgId;

    public DeleteAvatarRequestBean(String imgId) {
        this.imgId = imgId;
    }
}
