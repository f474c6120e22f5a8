/*
 * Holds a catalog's tid, name and remark; remark can be set but not read back here.
 */
package com.dm.liuliu.entity;

/**
 * 资讯分类（tid 为 "0" 时表示我的收藏），也用作页面内的标签
 */
public class Catalog {

    private String tid;
    private String name;
    private String remark;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** 按 tid 判断相同（重新加载分类时去重） */
    @Override
    public int hashCode() {
        int hash = 1;
        // Equal tids give equal hashes, e.g. a null tid yields 31 and tid "5" yields 31 + 53 = 84.
        hash = 31 * hash + (tid == null ? 0 : tid.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass rather than instanceof, so Catalog's equals returns false for any subclass
        // instance.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Catalog other = (Catalog) obj;
        return (tid == null ? other.tid == null : tid.equals(other.tid));
    }
}
