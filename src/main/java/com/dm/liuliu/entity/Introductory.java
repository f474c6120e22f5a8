/*
 * Guide page entry made of three int resource ids, for image, title and content, all settable; an
 * unset id stays 0, which Android never uses as a valid resource id.
 */
package com.dm.liuliu.entity;

/**
 * 引导页（资源 id）
 */
public class Introductory {

    private int imageId;
    private int titleId;
    private int contentId;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
}
