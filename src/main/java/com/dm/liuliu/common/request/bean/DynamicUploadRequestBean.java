/*
 * Holds a new dynamic post: text, type, location, creation time, an iuid and a list of pictures.
 * Only the content can be read back.
 */
package com.dm.liuliu.common.request.bean;

import java.util.List;

public class DynamicUploadRequestBean {

    private String content;
    private String type;
    private String location;
    /**
     * createTime is a primitive long, so an unset value is 0 rather than null.
     */
    private long createTime;
    private String iuid;
    /** base64 图片 */
    private List<String> pictures;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIuid(String iuid) {
        this.iuid = iuid;
    }

    /**
     * The list is stored as given, not copied, so later changes to it still show in this bean.
     */
    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
