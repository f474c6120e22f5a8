/*
 * Serializable comment record read through getters, with only content settable; equality and hash
 * use id alone, so two copies of one comment match whatever their other fields hold.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 动态评论
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int id defaults to 0, so comments never given an id all equal each other.
     */
    private int id;
    private int did;
    private int uid;
    private String nickname;
    private String avatar;
    private String roleid;
    private String content;
    /** 被回复人昵称，为空时不是回复 */
    private String reply_username;
    private long create_time;

    public int getId() {
        return id;
    }

    public int getDid() {
        return did;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_username() {
        return reply_username;
    }

    public long getCreate_time() {
        return create_time;
    }

    /** 按 id 判断相同（分页去重、删除） */
    @Override
    public int hashCode() {
        int hash = 1;
        // For id 7 the hash is 31 * 1 + 7 = 38; equal ids give equal hashes.
        hash = 31 * hash + id;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass check: Comment's equals accepts only exact Comment instances.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Comment other = (Comment) obj;
        return id == other.id;
    }
}
