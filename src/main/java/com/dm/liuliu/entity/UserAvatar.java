/*
 * One picture in a user's avatar list, holding imgId, url and the ismain flag, which alone can be
 * changed. Equality and hash use imgId only, null included, so the same picture still matches
 * after ismain changes.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 用户头像
 */
public class UserAvatar implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgId;
    private String url;
    /** 1 为当前头像 */
    private int ismain;

    public String getImgId() {
        return imgId;
    }

    public String getUrl() {
        return url;
    }

    public int getIsmain() {
        return ismain;
    }

    public void setIsmain(int ismain) {
        this.ismain = ismain;
    }

    /** 按 imgId 判断相同（广播传回的副本与列表中的项匹配） */
    @Override
    public int hashCode() {
        int hash = 1;
        // 31 plus imgId.hashCode(), or exactly 31 for a null imgId, consistent with equals.
        hash = 31 * hash + (imgId == null ? 0 : imgId.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        UserAvatar other = (UserAvatar) obj;
        return (imgId == null ? other.imgId == null : imgId.equals(other.imgId));
    }
}
