/*
 * Pairs an id with a base64 picture; both are set through setters and stay null until set.
 */
package com.dm.liuliu.common.request.bean;

public class UploadShareImageRequestBean {

    private String id;
    /** base64 图片 */
    private String picture;

    public void setId(String id) {
        this.id = id;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
