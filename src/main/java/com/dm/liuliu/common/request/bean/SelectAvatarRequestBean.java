/*
 * Carries only the imgId of the picture to make the current avatar.
 */
package com.dm.liuliu.common.request.bean;

public class SelectAvatarRequestBean {

    private String imgId;

    public SelectAvatarRequestBean(String imgId) {
        this.imgId = imgId;
    }
}
