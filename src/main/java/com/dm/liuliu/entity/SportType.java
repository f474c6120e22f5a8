/*
 * Sport type with a key, a display value and local icon and name resource ids. Equality and hash
 * use key alone, with null handled, so two types with the same key count as one whatever their
 * other fields hold.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 运动类型
 */
public class SportType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 类型代码 */
    private String key;
    /** 名称 */
    private String value;
    /** 本地图标 */
    private int imageId;
    /** 本地名称 */
    private int stringId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }

    /** 按 key 判断相同（重新加载类型时去重） */
    @Override
    public int hashCode() {
        int hash = 1;
        // 31 plus key.hashCode(), or exactly 31 when key is null. Two types with a null key are
        // equal and hash alike.
        hash = 31 * hash + (key == null ? 0 : key.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        SportType other = (SportType) obj;
        return (key == null ? other.key == null : key.equals(other.key));
    }
}
