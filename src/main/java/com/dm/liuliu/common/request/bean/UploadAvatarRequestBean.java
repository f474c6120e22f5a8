package com.dm.liuliu.common.request.bean;

/**
 * img 为 base64 图片
 */
public class UploadAvatarRequestBean {

    private String img;

    public UploadAvatarRequestBean(String img) {
        this.img = img;
    }
}
