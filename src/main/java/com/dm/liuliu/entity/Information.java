/*
 * News item with title, content, pictures, source, top flag, creation time and counts; it is
 * serializable, so it can be stored or passed as one object. Only iscollect has a setter, so the
 * collect flag is the one field a caller can change on an existing item. Equality and hash depend
 * on iid alone.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯
 */
public class Information implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized items
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int iid;
    private String title;
    private String content;
    /** 详情页地址 */
    private String url;
    private List<String> pics;
    private int is_top;
    /** 来源 */
    private String deptname;
    private long create_time;
    /** 评论数 */
    private int infoCount;
    private int iscollect;

    public int getIid() {
        return iid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getPics() {
        return pics;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getDeptname() {
        return deptname;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getInfoCount() {
        return infoCount;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    /** 按 iid 判断相同（广播传回的副本与列表中的项匹配） */
    @Override
    public int hashCode() {
        // Hash is 31 + iid, e.g. iid 7 gives 38, so it agrees with equals; items with equal iid
        // but a different iscollect still collide and match.
        int hash = 1;
        hash = 31 * hash + iid;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // Information.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Information other = (Information) obj;
        return iid == other.iid;
    }
}
