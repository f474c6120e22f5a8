/*
 * Praise on a post, holding uid, did, nickname, avatar, roleid and creation time. Equality and
 * hash use uid alone, so two Praise objects from the same user match whatever their other fields
 * hold.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 动态的点赞
 */
public class Praise implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity key used by equals and hashCode.
     */
    private int uid;
    private int did;
    private String nickname;
    private String avatar;
    /** "" rather than null for a praise the detail screen builds itself (the grid switches on it) */
    private String roleid = "";
    private long create_time;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoleid() {
        return roleid;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /** 点赞列表属于一条动态，按 uid 判断相同（取消点赞时移除、分页去重） */
    @Override
    public int hashCode() {
        // Hash is 31 + uid, e.g. uid 5 gives 36, matching equals, which compares uid only.
        int hash = 1;
        hash = 31 * hash + uid;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Exact class check, so only Praise instances and no subclasses compare equal.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Praise other = (Praise) obj;
        return uid == other.uid;
    }
}
