/*
 * Serializable discovery catalog with an id, a name, a type code and a local checked flag, where
 * only checked can be changed.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 发现分类
 */
public class DiscoveryCatalog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /** 1 活动, 2 课程, 3 场地, 4 俱乐部 */
    private int type;
    /** 筛选界面中是否选中（本地） */
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked takes no part in equals, so a checked and an unchecked copy with the same id are
     * equal.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** 按 id 判断相同（去重，以及在反序列化后的列表中查找） */
    @Override
    public int hashCode() {
        int hash = 1;
        // E.g. id "3" hashes to 31 + 51 = 82; a null id gives 31.
        hash = 31 * hash + (id == null ? 0 : id.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        DiscoveryCatalog other = (DiscoveryCatalog) obj;
        return (id == null ? other.id == null : id.equals(other.id));
    }
}
